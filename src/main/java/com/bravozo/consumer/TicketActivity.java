/*
 * Shows a single transit ticket full screen and turns it into a scannable code that an inspector
 * can read. The ticket arrives as JSON in the launching intent. It is signed into a short-lived
 * token that is drawn as a QR or Aztec image and also offered over NFC. A repeating countdown
 * rebuilds that token every few seconds. Tapping the screen or tilting the phone toggles the code
 * between a small button and full screen. Lifecycle callbacks start and stop the timers, the
 * camera or video background, the orientation sensor and a broadcast receiver, which can replace
 * the shared ticket field and redraw it.
 */
package com.bravozo.consumer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.plattysoft.leonids.ParticleSystem;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.bravozo.base.Signing;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.DateUtils;
import com.bravozo.base.utils.LayoutUtils;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.fragments.ReservationsFragment;
import com.bravozo.consumer.fragments.SelectTripFragment;
import com.bravozo.consumer.services.TTPFirebaseMessagingService;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

import net.glxn.qrgen.android.QRCode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also receives orientation sensor events for tilt-driven enlargement, and reservation changes
 * from the trip-selection fragment through the reservationUpdated callback.
 */
public class TicketActivity extends BaseActivity implements SensorEventListener, SelectTripFragment.ChangeReservationInterface {
    /**
     * Intent extra key whose value is the ticket as a JSON string; onCreate parses it with Moshi
     * into a RouteTicket.
     */
    public static final String TICKET = "TICKET";
    /**
     * Request code for the transfer screen; onActivityResult only acts when this code comes back
     * together with the success result code below.
     */
    private static final int TRANSFER_TICKET_REQUEST_CODE = 999;
    /**
     * Result code that the transfer screen is told to return on success; it is passed to
     * TransferTicketActivity.createIntent so both sides agree on it.
     */
    private static final int TRANSFER_TICKET_REQUEST_SUCCESS_CODE = 998;
    public static final String TRANSFER_TICKET_REQUEST_SUCCESS_TICKET_ID_KEY = "TRANSFER_TICKET_REQUEST_SUCCESS_TICKET_ID_KEY";
    private static final int ANIM_DURATION = 500;
    /**
     * Degrees from fully face down within which isInspectorAngle still counts as the inspector
     * angle; with 30, any pitch whose absolute value is above 150 qualifies.
     */
    private static final int PITCH_FACE_DOWN_SENSITIVITY = 30;

    @BindView(R.id.activity_ticket_container)
    FrameLayout mContainer;
    @BindView(R.id.activity_ticket_qr_button)
    ImageButton mQrImageButton;
    @BindView(R.id.activity_ticket_verification_code)
    TextViewEx mVerificationCode;
    @BindView(R.id.activity_ticket_qr_code)
    ImageView mQrCode;
    @BindView(R.id.activity_ticket_background_image)
    ImageView mBackgroundImage;
    @BindView(R.id.activity_ticket_root_view)
    RelativeLayout mRootView;
    @BindView(R.id.activity_ticket_countdown)
    DonutProgress mCountDownProgress;
    @BindView(R.id.activity_ticket_background_video)
    SurfaceView mVideoBackground;
    @BindView(R.id.activity_ticket_camera_background)
    FrameLayout mCameraBackground;
    @BindView(R.id.activity_ticket_info_layout)
    LinearLayout mTicketInfoLayout;
    @BindView(R.id.activity_ticket_transfer_btn)
    ButtonEx transferBtn;
    @BindView(R.id.activity_ticket_action)
    ButtonEx mReservationAction;
    @BindView(R.id.activity_ticket_shimmer_view_container)
    ShimmerFrameLayout mShimmerFrameLayout;
    @BindView(R.id.activity_ticket_valid_date)
    TextViewEx mValidDate;
    @BindView(R.id.activity_ticket_ticketnumber)
    TextViewEx mTicketNumber;
    @BindView(R.id.activity_ticket_price)
    TextViewEx mPrice;
    @BindView(R.id.activity_ticket_faretype)
    TextViewEx mFareType;
    @BindView(R.id.activity_ticket_itemname)
    TextViewEx mItemName;
    @BindView(R.id.activity_ticket_purchased_date)
    TextViewEx mPurchasedDate;
    @BindView(R.id.activity_ticket_transferred_from_label)
    TextViewEx mTransferredFromLbl;
    @BindView(R.id.activity_ticket_route_name)
    TextViewEx mRouteName;
    @BindView(R.id.activity_ticket_short_route_name)
    TextViewEx mShortRouteName;
    @BindView(R.id.activity_ticket_time_left_to_use)
    TextView mTimeLeftToUse;
    @BindView(R.id.activity_ticket_time_left_to_use_label)
    TextView mTimeLeftToUseLbl;
    @BindView(R.id.activity_ticket_time_left_to_use_layout)
    LinearLayout mTimeLeftToUseLayout;
    @BindView(R.id.activity_ticket_route_info_layout) LinearLayout mRouteInfoLayout;

    private NfcAdapter nfcAdapter;
    private MediaPlayer mediaPlayer = null;
    /**
     * True while the code is shown full screen; toggleQRCode flips it, and updateUI, the sensor
     * handler and the update receiver read it.
     */
    private Boolean mIsQRCodeExpanded;
    private RouteTicket mTicket;
    private CountDownTimer mCountDownTimer;
    /**
     * Filled from the "EnableAutomaticTicketEnlargement" intent extra; when false, tilting the
     * phone never toggles the code.
     */
    private Boolean mEnableAutomaticTicketEnlargement = Boolean.FALSE;
    private SensorManager mSensorManager;
    private Sensor mOrientation;
    /**
     * Window brightness captured in onCreate before it is forced to full, and restored by
     * onBackPressed when the activity is about to close.
     */
    private float mScreenBrightness;
    private Spring mSpring;
    /**
     * Background loop that keeps moving the spring target so the shimmer layout pulses; onDestroy
     * interrupts it to end the loop.
     */
    private Thread mSpringThread;
    private boolean mVideoCallbackAdded = false;

    /**
     * Pitch from the previous sensor event, so onSensorChanged reacts only when the phone crosses
     * into or out of the inspector angle, not on every event.
     */
    private float mPreviousPitchAngle = 0.0f;

    Camera mCamera = null;
    CameraPreview mCameraPreview = null;

    /**
     * Subscriber for the manual validation call, rebuilt on each dialog; onPause unsubscribes it
     * so a late result does not touch the screen.
     */
    private Subscriber mActivateSubscriber;

    public TicketActivity() {
        this.mIsQRCodeExpanded = Boolean.FALSE;
    }

    /**
     * Opens an inspector dialog with a centred text field and sends the entered code with the
     * current ticket to ConsumerAPI.validateTicket. An empty field or a failed call shows an error
     * and then reopens this same dialog, so the user can retry until they cancel.
     */
    private void activateTicketManually() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle("Inspector Mode");
        dialog.setMessage("Enter Code:");

        final EditText codeInput = new EditText(dialog.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        codeInput.setLayoutParams(lp);
        codeInput.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        dialog.setView(codeInput);

        // Built before the dialog is shown so the Confirm button and the retry path use the
        // subscriber that onPause can cancel.
        mActivateSubscriber = new APISubscriber<RouteTicket>() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();
                showDialogMessage("Error", e.getLocalizedMessage(), "Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activateTicketManually();
                    }
                }, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                });
            }

            @Override
            public void onSuccess(RouteTicket routeTicket) {
                super.onSuccess(routeTicket);
                hideLoading();
                mTicket = routeTicket;
                updateTicket(Boolean.TRUE);
                // The validated ticket may now be active with a new expiry, so the expiry
                // countdown is rebuilt from the fresh ticket.
                initExpirationCountdown();
            }
        };

        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The server is only called when something was typed; otherwise the error dialog's
                // OK button brings the input dialog back.
                if (codeInput.length() > 0) {
                    ConsumerAPI.getInstance().validateTicket(mTicket, codeInput.getText().toString(), mActivateSubscriber);
                } else {
                    showDialogMessage("Error", "Please enter code.", "", null, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activateTicketManually();
                        }
                    });
                }
            }
        });

        dialog.setNegativeButton("Cancel", null);

        dialog.show();
    }

    /**
     * Shrinks the full-screen code back to the size of the small button over 333 ms, keeping it
     * square, while the container fades from white to transparent. On the last frame the big image
     * is hidden and updateUI shows the button again.
     */
    private void collapse() {
        final int initialHeight = mQrCode.getMeasuredHeight();
        final int initialWidth = initialHeight;
        // The target edge is the button height plus 10 dp, the same size expand starts from, so
        // collapsing lands exactly where the expansion began.
        final int finalHeight = mQrImageButton.getMeasuredHeight() + LayoutUtils.dpToPx(10);
        final int finalWidth = finalHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    mQrCode.getMeasuredHeight();
                    mQrCode.setVisibility(View.INVISIBLE);
                    updateUI();
                } else {
                    // Linear interpolation from the start size to the target; for example, from
                    // 600 px toward 100 px at interpolatedTime 0.5 gives 600 - 250 = 350 px.
                    mQrCode.getLayoutParams().height = initialHeight - ((int) (((float) (initialHeight - finalHeight)) * interpolatedTime));
                    mQrCode.getLayoutParams().width = initialWidth - ((int) (((float) (initialWidth - finalWidth)) * interpolatedTime));
                    mQrCode.requestLayout();
                }

                if (interpolatedTime == 1) {
                    updateUI();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Runs alongside the size animation; its duration matches the 333 ms shrink, so the fade
        // ends as the code reaches button size.
        int startColor = ContextCompat.getColor(this, R.color.colorWhite);
        int endColor = ContextCompat.getColor(this, R.color.colorTransparent);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(333);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mContainer.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        a.setDuration(333);
        colorAnimation.start();
        mQrCode.startAnimation(a);
    }

    /**
     * Grows the code image from button size to the full screen while the container fades from
     * transparent to white. It must be called after generateQRCode, so the image being enlarged is
     * the fresh token.
     */
    private void expand() {
        mRootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mQrCode.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mQrImageButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Starting size equals collapse's end size: the button's measured height plus 10 dp.
        final int buttonSize = mQrImageButton.getMeasuredHeight() + LayoutUtils.dpToPx(10);

        mQrCode.getLayoutParams().height = buttonSize;
        mQrCode.setVisibility(View.VISIBLE);

        final int screenWidth = TTPApp.getContext().getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = TTPApp.getContext().getResources().getDisplayMetrics().heightPixels;

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows each side linearly toward the screen size; for example, with a 100 px
                // start and a 1900 px screen height, interpolatedTime 0.5 gives 100 + 900 = 1000
                // px. The last frame switches to MATCH_PARENT so the image fills its parent
                // exactly.
                mQrCode.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : buttonSize + (int) ((screenHeight - buttonSize) * interpolatedTime);
                mQrCode.getLayoutParams().width = interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : buttonSize + (int) ((screenWidth - buttonSize) * interpolatedTime);
                mQrCode.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        int startColor = ContextCompat.getColor(this, R.color.colorTransparent);
        int endColor = ContextCompat.getColor(this, R.color.colorWhite);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(333);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mContainer.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();

        // The size animation uses ANIM_DURATION (500 ms), while the background fade finishes
        // earlier, at 333 ms.
        anim.setDuration(ANIM_DURATION);
        mQrCode.startAnimation(anim);
    }

    /**
     * Builds a signed token for the ticket, renders it into both image views, and pushes it over
     * NFC when the device supports that. Each call stamps a new issue time, so the image changes
     * on every refresh driven by startCountDown.
     */
    private void generateQRCode() throws UnsupportedEncodingException {
        JwtBuilder builder = Jwts.builder();
        // The token is not valid before the ticket's activation date; a ticket never activated
        // falls back to its creation date.
        if (mTicket.getActivationDate() != null) {
            builder.setNotBefore(mTicket.getActivationDate());
        } else {
            builder.setNotBefore(mTicket.getCreateDate());
        }
        builder.setIssuer("nma");
        // The subject ties the token to this device through its Android ID, so a scanner can
        // compare it with the device the ticket belongs to.
        builder.setSubject(Settings.Secure.getString(TTPApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.setIssuedAt(new Date(System.currentTimeMillis()));
        builder.setId(mTicket.getTicketId());

        Signing signer = new Signing("https://passapi.example");
        // Signs with HS256, using the ticket secret from Signing encoded as UTF-8 bytes; the UTF-8
        // lookup is what declares UnsupportedEncodingException.
        String compact = builder.signWith(SignatureAlgorithm.HS256, signer.ticketSecret().getBytes("UTF-8")).compact();

        SysParam encodingType = SysParams.getSysParam("TicketEncodingType");
        // Only the exact value "QR" selects a QR code; a missing parameter, a missing value or any
        // other value produces an Aztec code.
        if (encodingType != null && encodingType.getValue() != null && encodingType.getValue().equals("QR")) {
            Bitmap myBitmap = QRCode.from(compact).withSize(200, 200).withErrorCorrection(getErrorCorrection()).bitmap();
            mQrImageButton.setImageBitmap(myBitmap);
            mQrCode.setImageBitmap(myBitmap);
        } else {
            AztecWriter writer = new AztecWriter();
            // The Aztec matrix is requested at 200 by 200 and copied module by module into an
            // RGB_565 bitmap of the same size, with set bits drawn black and clear bits drawn
            // white.
            BitMatrix bitMatrix = writer.encode(compact, BarcodeFormat.AZTEC, 200, 200);
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            mQrImageButton.setImageBitmap(bitmap);
            mQrCode.setImageBitmap(bitmap);
        }

        // NFC push is set up only when the device has an adapter and NDEF push is enabled; the
        // record is a well-known text record with an empty ID and the token's UTF-8 bytes as
        // payload.
        if (nfcAdapter != null && nfcAdapter.isNdefPushEnabled()) {
            byte[] payload = (compact).getBytes(Charset.forName("UTF-8"));
            NdefRecord nfcrecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
            NdefMessage nfcmessage = new NdefMessage(nfcrecord);
            nfcAdapter.setNdefPushMessage(nfcmessage, this);
        }
    }

    /**
     * Maps the "MobileQRCodeErrorCorrectionLevel" system parameter to a ZXing level; a missing,
     * empty or unrecognised value such as "X" falls back to L.
     */
    private ErrorCorrectionLevel getErrorCorrection() {
        SysParam errorCorrection = SysParams.getSysParam("MobileQRCodeErrorCorrectionLevel");
        if (errorCorrection != null && !TextUtils.isEmpty(errorCorrection.getValue())) {
            switch (errorCorrection.getValue()) {
                case "L":
                    return ErrorCorrectionLevel.L;
                case "M":
                    return ErrorCorrectionLevel.M;
                case "Q":
                    return ErrorCorrectionLevel.Q;
                case "H":
                    return ErrorCorrectionLevel.H;
            }
        }

        return ErrorCorrectionLevel.L;
    }

    /**
     * Seconds each generated code stays on screen before it is rebuilt, read from the
     * "TicketBarcodeTimeout" system parameter and defaulting to 10. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int getQrCodeTimeout()  {
        SysParam ticketBarCodeTimeout = SysParams.getSysParam("TicketBarcodeTimeout");
        if (ticketBarCodeTimeout != null && !TextUtils.isEmpty(ticketBarCodeTimeout.getValue())) {
            return Integer.parseInt(ticketBarCodeTimeout.getValue());
        } else {
            return 10;
        }
    }

    /**
     * Replaces any running expiry timer with one that counts down to the ticket's expire date and
     * writes the remaining time into the time-left label. Inactive tickets, tickets with no expire
     * date and already expired tickets get no new timer.
     */
    private void initExpirationCountdown() {
        //start countdown if ticket has an active status
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        long currentTime = new Date().getTime();
        if (mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE && mTicket.getExpireDate() != null) {
            // Milliseconds left until expiry; a negative value means the ticket has already passed
            // its expire date, so no timer is created.
            long diff = mTicket.getExpireDate().getTime() - currentTime;

            if (diff >= 0) {
                mCountDownTimer = new CountDownTimer(diff + 500, 100) { //add an extra half a second to diff in order to reach true millisUntilFinished = 0
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining time into units; for example, 3,725,000 ms gives 1
                        // hour, 2 minutes and 5 seconds, shown below as "1:02:05".
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                        int days = (int) ((millisUntilFinished / (1000 * 60 * 60 * 24)));

                        // With one day or less left, the label shows a clock of the form H:MM:SS;
                        // with more time, a coarser form is used.
                        if (millisUntilFinished <= 86400000) { //24 hours left
                            mTimeLeftToUse.setText(String.format(Locale.US, "%01d", hours) + ":"
                                    + String.format(Locale.US, "%02d", minutes) + ":"
                                    + String.format(Locale.US, "%02d", seconds));
                        } else {
                            // Beyond a week only whole days are shown, for example "9 days";
                            // between one and seven days it shows days and hours, for example "2d
                            // 3h".
                            if (days > 7) {
                                mTimeLeftToUse.setText(days + " days");
                            } else {
                                mTimeLeftToUse.setText(days + "d " + hours + "h");
                            }
                        }
                    }

                    public void onFinish() {
                        // At zero the ticket fields are redrawn without the particle animation.
                        updateTicket(Boolean.FALSE);
                    }
                }.start();
            }
        }
    }

    /**
     * Creates the spring that makes the shimmer layout pulse and starts the thread that drives it
     * back and forth.
     */
    private void initSpringAnimation() {
        mSpring = SpringSystem.create().createSpring();
        mSpring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Spring value 0 keeps full size and value 1 halves it; for example, 0.4 gives a
                // scale of 1 - 0.2 = 0.8.
                float scale = 1f - (value * 0.5f);
                mShimmerFrameLayout.setScaleX(scale);
                mShimmerFrameLayout.setScaleY(scale);
            }

            @Override
            public void onSpringAtRest(Spring spring) {

            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });
        // Rebound spring with tension 100 and friction 15, which decides how quickly and how
        // bouncily the scale follows each new target.
        SpringConfig config = new SpringConfig(100, 15);
        mSpring.setSpringConfig(config);

        // Flips the target between 1 and 0 every 550 ms, so one full shrink-and-grow cycle takes
        // about 1.1 seconds.
        mSpringThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        mSpring.setEndValue(1);
                        sleep(550);
                        mSpring.setEndValue(0);
                        sleep(550);
                    } catch (InterruptedException e) {
                        // Interrupted by onDestroy: the pulse ends with the screen.
                        return;
                    }
                }
            }
        };
        mSpringThread.start();
    }

    /**
     * Shows the video surface and, once per activity, adds a callback that plays a looping
     * background video whenever the surface exists. If the video is missing or fails, the ticket
     * colour is shown instead.
     */
    private void initVideoBackground() {
        mVideoBackground.setVisibility(View.VISIBLE);

        // One callback serves every later surface; onResume calls this again.
        if (mVideoCallbackAdded) {
            return;
        }
        mVideoCallbackAdded = true;
        mVideoBackground.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The raw resource is looked up by name at runtime, so a build without
                // "video_background" returns 0 and goes straight to the colour fallback.
                int id = getApplicationContext().getResources().getIdentifier("video_background", "raw", getApplicationContext().getPackageName());
                if (id != 0) {
                    mediaPlayer = MediaPlayer.create(TicketActivity.this, id);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setDisplay(holder);

                    // Covers the background image with a fixed colour drawable while the video
                    // plays behind it.
                    mBackgroundImage.setImageDrawable(new ColorDrawable(Color.parseColor("#80000000")));

                    // A playback error switches the background to the ticket colour through
                    // videoFallBack.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            videoFallBack();
                            return false;
                        }
                    });
                } else {
                    videoFallBack();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceCreated makes a new player when the surface comes back.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * True when the phone is tilted as if shown to an inspector. That is either a pitch strictly
     * between 5 and 55 degrees, or within PITCH_FACE_DOWN_SENSITIVITY of face down. For example,
     * 30 and -160 qualify (180 - 160 = 20 < 30), while 60 and 0 do not.
     */
    private boolean isInspectorAngle(float pitch) {
        boolean convexWithCamera = pitch > 5 && pitch < 55;
        boolean concaveWithCamera = 180 - Utils.abs(pitch) < PITCH_FACE_DOWN_SENSITIVITY;

        return convexWithCamera || concaveWithCamera;
    }

    /**
     * Sets the brightness override for this window only; 1.0 is full brightness, and the value
     * saved in onCreate restores the earlier setting.
     */
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    /**
     * Opens the transfer screen for this ticket and passes the success code and result key, so the
     * result can be recognised in onActivityResult.
     */
    private void showTransfer() {
        startActivityForResult(TransferTicketActivity.createIntent(this, mTicket.getTicketId(), TRANSFER_TICKET_REQUEST_SUCCESS_CODE, TRANSFER_TICKET_REQUEST_SUCCESS_TICKET_ID_KEY), TRANSFER_TICKET_REQUEST_CODE);
    }

    /**
     * Current QR refresh countdown; startCountDown replaces it and onPause unsubscribes it.
     */
    Subscriber<Long> mCountDownSubscriber;
    /**
     * Runs a one-second tick countdown over getQrCodeTimeout() seconds that drives the progress
     * ring. When it completes, it rebuilds the code and calls itself again, so codes keep
     * refreshing until the subscriber is unsubscribed. Any previous countdown is cancelled first,
     * so repeated calls from onCreate and onResume leave only one running.
     */
    private void startCountDown() {
        if (mCountDownSubscriber != null) {
            mCountDownSubscriber.unsubscribe();
        }
        mCountDownProgress.setMax(getQrCodeTimeout());
        mCountDownProgress.setProgress(getQrCodeTimeout());
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the code can
        // be shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mCountDownSubscriber = new APISubscriber<Long>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Once onPause has unsubscribed this countdown, completion must not regenerate the
                // code or start a new loop.
                if (mCountDownSubscriber != null && mCountDownSubscriber.isUnsubscribed()) {
                    return;
                }

                try {
                    // A fresh token gets a new issue time, so the displayed code changes every
                    // timeout period.
                    generateQRCode();
                    updateUI();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    showDialogMessage("Error", "Ticket could not be generated. Please try again later.");
                }

                // Starts the next cycle; this recursion is the refresh loop and runs until a later
                // unsubscribe.
                startCountDown();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }

            @Override
            public void onSuccess(Long aLong) {
                super.onSuccess(aLong);
                // Ticks are numbered from 0, so with a 10 second timeout the ring goes 9, 8, and
                // so on down to 0 on the tenth tick.
                mCountDownProgress.setProgress((int) ((getQrCodeTimeout() - (aLong + 1))));
            }
        };

        // take() limits the stream to exactly timeout ticks, after which onCompleted fires. Ticks
        // are produced off the main thread but delivered on it, because the handlers touch views.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(getQrCodeTimeout())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCountDownSubscriber);
    }

    /**
     * Redraws every ticket field from mTicket: state colours, the expiry countdown, number, price,
     * dates, the reservation action, transfer visibility and route names. It also resumes the
     * background video or, when animate is true and no video exists, shows a particle burst.
     * Callers must set mTicket first.
     */
    private void updateTicket(Boolean animate) {
        if (mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE) {
            mValidDate.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.ticket_valid_label_color_active));
            if (mTicket.getExpireDate() != null) {
                initExpirationCountdown();

                mTimeLeftToUseLayout.setVisibility(View.VISIBLE);
            }
        } else if (mTicket.getTicketState() == Ticket.TICKET_STATE.EXPIRED) {
            mValidDate.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.ticket_valid_label_color_expired));
            mTimeLeftToUseLayout.setVisibility(View.GONE);
        } else {
            mValidDate.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.ticket_valid_label_color_inactive));
            mTimeLeftToUseLayout.setVisibility(View.GONE);
        }

        mTicketNumber.setText("Ticket #" + mTicket.getTicketNo());

        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();
        mPurchasedDate.setText(String.format("purchased \n %s", DateUtils.GetFormattedDate(mTicket.getCreateDate(), "M/d/yy h:mm a")));
        mPrice.setText(defaultFormat.format(mTicket.getPrice()));
        mValidDate.setText(mTicket.getTicketStateDescription());

        SysParam enableScheduledTickets = SysParams.getSysParam("EnableScheduledTickets");
        // Multi-use tickets that have been used at least once and have a use-by date get that date
        // appended under the state description.
        if (mTicket.getUseByDate() != null && mTicket.getUsageLimit() > 1 && !mTicket.getUsesRemaining().equals(mTicket.getUsageLimit())) {
            mValidDate.setText(String.format("%s\nuse by\n" + DateUtils.GetFormattedDate(mTicket.getUseByDate(), "MMM d, yyyy, h:mm a"), mValidDate.getText(), mTicket.getUsesRemaining(), mTicket.getUsesRemaining() == 1 ? "" : "s"));
        } else if ((mTicket.getTicketState() == Ticket.TICKET_STATE.INACTIVE || mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE) && mTicket.getTrips() != null && mTicket.getTrips().size() > 0) {
            // The reservation button appears only when the "EnableScheduledTickets" parameter is
            // "1" and the ticket has trips.
            if (enableScheduledTickets != null && enableScheduledTickets.getValue().equals("1") && mTicket.getTrips() != null && mTicket.getTrips().size() > 0) {
                mReservationAction.setVisibility(View.VISIBLE);

                // With one trip, the button label depends on whether a trip date is set yet, and
                // it opens trip selection for that trip's reservation. With several trips, it
                // opens the reservation list instead.
                if (mTicket.getTrips().size() == 1) {
                    if (mTicket.getTrips().get(0).getTripDate() == null) {
                        mReservationAction.setText(getResources().getString(R.string.make_reservation));
                    } else
                        mReservationAction.setText(getResources().getString(R.string.change_reservation));

                    mReservationAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelectTripFragment newFragment = SelectTripFragment.newInstance(mTicket,
                                    mTicket.getTrips().get(0).getReservationId());
                            loadFragment(newFragment, SelectTripFragment.class.getName());
                        }
                    });
                } else {
                    mReservationAction.setText(getResources().getString(R.string.view_reservations));
                    mReservationAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReservationsFragment newFragment = ReservationsFragment.newInstance(mTicket);
                            loadFragment(newFragment, ReservationsFragment.class.getName());
                        }
                    });
                }
            } else {
                mReservationAction.setVisibility(View.GONE);
            }
        } else if (mTicket.getTicketState() == Ticket.TICKET_STATE.INACTIVE || mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE) {
            mValidDate.setVisibility(View.VISIBLE);
        } else if (mTicket.getTicketState() == Ticket.TICKET_STATE.EXPIRED) {
            mValidDate.setVisibility(View.VISIBLE);
            transferBtn.setVisibility(View.GONE);
            mTimeLeftToUse.setVisibility(View.GONE);
            mTimeLeftToUseLbl.setVisibility(View.GONE);
        } else
            mValidDate.setVisibility(View.GONE);

        // Transferable tickets show the transfer button, but the expired check right after always
        // hides it again for expired tickets.
        if (mTicket.getIsTransferable()) {
            transferBtn.setVisibility(View.VISIBLE);
        }

        if (mTicket.getTicketState() == Ticket.TICKET_STATE.EXPIRED) {
            transferBtn.setVisibility(View.GONE);
        }

        mFareType.setText(mTicket.getFareType());
        mItemName.setText(mTicket.getItemName());

        if (mTicket.getRouteName() != null) {
            mRouteName.setVisibility(View.VISIBLE);
            mRouteName.setText(mTicket.getRouteName());
        }

        if (mTicket.getShortRouteName() != null) {
            mShortRouteName.setVisibility(View.VISIBLE);
            mShortRouteName.setText(mTicket.getShortRouteName());
        }

        // The verification code text comes from Signing and is rewritten on every redraw.
        Signing signer = new Signing("https://passapi.example");
        mVerificationCode.setText(signer.ticketVerificationCode());

        // A paused background video is restarted only for active or expired tickets. Without a
        // video player, an animated redraw shows yellow particles instead.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && (mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE || mTicket.getTicketState() == Ticket.TICKET_STATE.EXPIRED)) {
            mediaPlayer.start();
        } else if (animate && mediaPlayer == null) {
            // The sprite drawable is converted to a bitmap and recoloured yellow before being
            // handed to the particle system.
            Bitmap swab = Utils.convertDrawableToBitmap(ContextCompat.getDrawable(getActivity(), R.drawable.mysprite));
            Bitmap newSwab = Utils.changeImageColor(swab, Color.YELLOW);

            View vContainer = findViewById(R.id.activity_ticket_background_hook);
            // Up to 30 particles, each living 1000 ms with a 500 ms accelerating fade-out, are
            // emitted from the background hook view at 30 per second in all directions.
            new ParticleSystem(this, 30, newSwab, 1000)
                    .setSpeedRange(0.001f, 0.01f)
                    .setScaleRange(0.7f, 1.3f)
                    .setSpeedModuleAndAngleRange(0.007f, 0.16f, 0, 360)
                    .setRotationSpeedRange(90, 180)
                    .setFadeOut(500, new AccelerateInterpolator())
                    .emit(vContainer, 30);
        }
    }

    /**
     * Syncs the small button, the countdown ring and the keep-screen-on flag with
     * mIsQRCodeExpanded. While expanded, the screen stays on and the ring is visible; when
     * collapsed, the button returns and the flag is cleared.
     */
    private void updateUI() {
        if (mIsQRCodeExpanded) {
            mQrImageButton.setVisibility(View.INVISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mCountDownProgress.setVisibility(View.VISIBLE);
        } else {
            mQrImageButton.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mCountDownProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paints the ticket's background colour when the ticket defines one that is not the literal
     * "NULL"; otherwise the background is left as it is. Color.parseColor throws
     * IllegalArgumentException for a malformed colour.
     */
    private void videoFallBack() {
        if (mTicket.getTicketBackgroundColor() != null && !mTicket.getTicketBackgroundColor().equals("NULL")) {
            int bColor = Color.parseColor(mTicket.getTicketBackgroundColor());
            mBackgroundImage.setImageDrawable(new ColorDrawable(bColor));
        }
    }

    /**
     * Flips the expanded state and runs the matching animation. Expanding first regenerates the
     * token, so the enlarged code is always fresh; if that fails, the state stays expanded and an
     * error dialog is shown.
     */
    void toggleQRCode() {
        mIsQRCodeExpanded = !mIsQRCodeExpanded;

        if (!mIsQRCodeExpanded) {
            collapse();
        } else {
            try {
                generateQRCode();
                updateUI();
                expand();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                showDialogMessage("Error", "Ticket could not be generated. Please try again later.");
            }
        }
    }

    /**
     * Replaces the background with a live camera preview. Any previous preview and camera are
     * removed and released first, so this can be called again from onResume. If the camera cannot
     * be opened, the video background is used instead.
     */
    public void initCameraView(String visualValidationType) {
        mVideoBackground.setVisibility(View.GONE);

        int numCams = Camera.getNumberOfCameras();
        int selectedCam = 0;

        if (mCameraPreview != null) {
            mCameraBackground.removeView(mCameraPreview);
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        try {
            // "FCAMERA" picks the front camera only on devices with more than one camera; every
            // other value uses the back camera.
            if (numCams > 1 && visualValidationType.equals("FCAMERA")) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                selectedCam = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                selectedCam = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        } catch (Exception ex) {
            // Camera.open throws when the camera is busy or missing; mCamera then stays null and
            // no preview is added.
            Log.e("Error", ex.getMessage());
            initVideoBackground();
        }

        if (mCamera != null) {
            // The preview callback is empty because the camera is only shown as a backdrop, not
            // scanned.
            mCameraPreview = new CameraPreview(this, CameraWrapper.getWrapper(mCamera, selectedCam), new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                }
            });
            mCameraBackground.addView(mCameraPreview);
        }
    }

    /**
     * Slides a fragment in over the ticket container and pushes it on the back stack under its
     * tag. It returns early when the fragment on top already has that tag, so double taps do not
     * stack two copies.
     */
    public void loadFragment(Fragment fragment, String tag) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_ticket_container);
        if (currentFragment != null && currentFragment.getTag() != null && currentFragment.getTag().equals(tag)) //don't add same fragment twice
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right);
        transaction.add(R.id.activity_ticket_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * A successful transfer closes this screen and returns RESULT_OK to the caller, with the
     * transferred ticket's ID when the transfer screen supplied one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TRANSFER_TICKET_REQUEST_CODE && resultCode == TRANSFER_TICKET_REQUEST_SUCCESS_CODE) {
            String ticketId = data.getStringExtra(TRANSFER_TICKET_REQUEST_SUCCESS_TICKET_ID_KEY);
            Intent intent = new Intent();
            if (ticketId != null) {
                intent.putExtra(TRANSFER_TICKET_REQUEST_SUCCESS_TICKET_ID_KEY, ticketId);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Brightness is restored only when no fragment is on the back stack, because only then does
     * back close the activity instead of popping a fragment.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setScreenBrightness(mScreenBrightness);
        }
        super.onBackPressed();
    }

    /**
     * Parses the ticket, forces full brightness, binds the views, wires the taps and long presses,
     * registers the ticket-update receiver, draws the first code, and starts the refresh and
     * expiry timers, the background and the pulse. The ticket must parse before anything else is
     * set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<RouteTicket> ticketAdapter = moshi.adapter(RouteTicket.class);

        // A missing or unparsable ticket extra ends the activity at once, before the layout is
        // inflated.
        try {
            mTicket = ticketAdapter.fromJson(getIntent().getStringExtra(TICKET));
            mEnableAutomaticTicketEnlargement = getIntent().getBooleanExtra("EnableAutomaticTicketEnlargement", false);
        } catch (Exception ex) {
            onBackPressed();
            return;
        }

        // The original brightness is saved before it is overridden, so onBackPressed can put it
        // back.
        mScreenBrightness = getWindow().getAttributes().screenBrightness;
        setScreenBrightness(1.0f);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The deprecated orientation sensor reports azimuth, pitch and roll in degrees;
        // onSensorChanged uses the pitch.
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        setContentView(R.layout.activity_ticket);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ButterKnife.bind(this);

        if (mTicket.getTicketBackgroundColor() != null && !mTicket.getTicketBackgroundColor().equals("NULL")) {
            int bColor = Color.parseColor(mTicket.getTicketBackgroundColor());
            mBackgroundImage.setImageDrawable(new ColorDrawable(bColor));
            // Prefixing the hex digits with 99 adds an alpha channel, so "#1A2B3C" becomes
            // "#991A2B3C", a partly transparent version of the same colour for the info panel.
            mTicketInfoLayout.setBackgroundColor(Color.parseColor(mTicket.getTicketBackgroundColor().replace("#", "#99"))); //set transparency
        }

        mQrImageButton.bringToFront();
        mVerificationCode.bringToFront();

        // A tap anywhere on the root toggles the code; a long press asks for confirmation before
        // the manual inspector validation.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleQRCode();
            }
        });

        mRootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDialogMessage("Inspector Mode", "This will mark the ticket as used.\nAre you sure you want to proceed?", "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, "Yes, Use Ticket", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activateTicketManually();
                    }
                });
                return true;
            }
        });

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransfer();
            }
        });

        // Listens for ticket updates sent by the messaging service; onDestroy unregisters the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTicketUpdatedReceiver, new IntentFilter(TTPFirebaseMessagingService.NOTIFICATION_TICKET_UPDATED));

        getErrorCorrection();

        // An encoding failure here is only logged; the refresh countdown started next tries to
        // generate the code again.
        try {
            generateQRCode();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        startCountDown();

        initExpirationCountdown();

        // "VIDEO" selects the video background; any other value is treated as a camera choice.
        // With no parameter at all, neither background is started.
        SysParam visualValidationType = SysParams.getSysParam("VisualValidationType");
        if (visualValidationType != null) {
            if (visualValidationType.getValue().equals("VIDEO")) {
                initVideoBackground();
            } else {
                initCameraView(visualValidationType.getValue());
            }
        }

        initSpringAnimation();
    }

    /**
     * Releases what outlives onPause: the camera, the spring thread and the broadcast receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCameraPreview != null) {
            mCameraPreview.setCamera(null, null);
        }

        if (mCamera != null) {
            mCamera.release();
        }

        if (mSpringThread != null) {
            mSpringThread.interrupt();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTicketUpdatedReceiver);
    }

    /**
     * Stops everything that runs while the screen is visible: sensor events, the pending
     * validation call, the QR refresh loop and the expiry timer. The camera is released too.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mSensorManager.unregisterListener(this);

        if (mActivateSubscriber != null) {
            mActivateSubscriber.unsubscribe();
        }

        if (mCountDownSubscriber != null) {
            mCountDownSubscriber.unsubscribe();
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Other apps may use the camera meanwhile; onResume opens it again.
        if (mCamera != null) {
            mCameraPreview.setCamera(null, null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Restarts what onPause stopped: full brightness, a redraw of the ticket (which also rebuilds
     * the expiry timer for active tickets), sensor events, the QR refresh loop and the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setScreenBrightness(1.0f);
        updateTicket(Boolean.FALSE);
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        startCountDown();

        SysParam visualValidationType = SysParams.getSysParam("VisualValidationType");
        if (visualValidationType != null) {
            if (visualValidationType.getValue().equals("VIDEO")) {
                initVideoBackground();
            } else {
                initCameraView(visualValidationType.getValue());
            }
        }
    }

    /**
     * Uses pitch only, and reacts to crossings. Entering the inspector angle while collapsed
     * expands the code, and leaving it while expanded collapses it. Both cases require automatic
     * enlargement to be enabled.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth = event.values[0];
        float pitch = event.values[1];
        float roll = event.values[2];

        if (isInspectorAngle(pitch) && !isInspectorAngle(mPreviousPitchAngle) && !mIsQRCodeExpanded && mEnableAutomaticTicketEnlargement) {
            validateClick();
        } else if (!isInspectorAngle(pitch) && isInspectorAngle(mPreviousPitchAngle) && mIsQRCodeExpanded && mEnableAutomaticTicketEnlargement) {
            validateClick();
        }

        // Remembered after the checks so the next event can tell whether the angle boundary was
        // just crossed.
        mPreviousPitchAngle = pitch;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The small code button toggles the code, like a tap on the root view.
     */
    @OnClick(R.id.activity_ticket_qr_button)
    void qrCodeClick() {
        toggleQRCode();
    }

    /**
     * A long press on the small button shows the same confirmation as a long press on the root
     * before manual validation.
     */
    @OnLongClick(R.id.activity_ticket_qr_button)
    boolean qrCodeLongClick() {
        showDialogMessage("Inspector Mode", "This will mark the ticket as used.\nAre you sure you want to proceed?", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, "Yes, Use Ticket", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activateTicketManually();
            }
        });
        return true;
    }

    /**
     * Applies a ticket pushed by the messaging service, but only when its ID matches the ticket on
     * screen. The ticket is redrawn with animation and a full-screen code is collapsed.
     */
    private BroadcastReceiver mTicketUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RouteTicket ticket = (RouteTicket) intent.getSerializableExtra("ticket");

            if (ticket != null && ticket.getTicketId().equals(mTicket.getTicketId())) {
                mTicket = ticket;
                TicketActivity.this.updateTicket(Boolean.TRUE);

                // Collapsing makes sure the next expansion regenerates the code from the updated
                // ticket.
                if (TicketActivity.this.mIsQRCodeExpanded) {
                    toggleQRCode();
                }
            }
        }
    };

    /**
     * Called by the trip-selection fragment after a reservation changes. It redraws with the new
     * ticket, tells any listening reservation list through a local broadcast, and then pops the
     * fragment with a back press.
     */
    @Override
    public void reservationUpdated(RouteTicket ticket) {
        mTicket = ticket;
        updateTicket(Boolean.FALSE);

        Intent updatedIntent = new Intent("ticket-reservation-updated");
        updatedIntent.putExtras(ReservationsFragment.getBroadcastListenerBundle(ticket));
        LocalBroadcastManager.getInstance(TTPApp.getContext()).sendBroadcast(updatedIntent);

        onBackPressed();
    }

    /**
     * A tap on the enlarged code toggles it closed; the sensor handler also calls this to toggle
     * the code.
     */
    @OnClick(R.id.activity_ticket_qr_code)
    void validateClick() {
        toggleQRCode();
    }
}
