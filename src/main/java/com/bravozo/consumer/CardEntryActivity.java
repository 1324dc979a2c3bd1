/*
 * Collects a card number, expiry, CVV and postal code in four text fields. Each field has its own
 * validator, which serves as both input filter and text watcher. The activity also watches every
 * field: it recolours bad input, moves focus to the next empty field, sizes the CVV rule to the
 * detected card type, and enables Done only when the number, expiry and CVV are valid. Done builds
 * a CreditCard and saves it through ConsumerAPI right away or after asking the user; complete then
 * returns it to the caller. The scan button launches card.io, and onActivityResult copies the
 * scanned card back into the fields.
 */
package com.bravozo.consumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.PaymentOptions;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.utils.Utils;
import com.bravozo.consumer.utils.payment.CardNumberValidator;
import com.bravozo.consumer.utils.payment.ExpiryValidator;
import com.bravozo.consumer.utils.payment.FixedLengthValidator;
import com.bravozo.consumer.utils.payment.MaxLengthValidator;
import com.bravozo.consumer.utils.payment.Validator;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;
import io.card.payment.DataEntryActivity;
import io.card.payment.ui.ActivityHelper;
import io.card.payment.ui.Appearance;

import rx.Subscriber;

/**
 * Registered as a text watcher on all four fields after each field's validator, so
 * afterTextChanged sees validator state that is already updated.
 */
public class CardEntryActivity extends BaseActivity implements TextWatcher {

    //region Constants
    private static final int MY_SCAN_REQUEST_CODE = 100;
    /**
     * Boolean intent extra read in onCreate; when true, complete returns a JSON
     * SavedCardPaymentRequest instead of the card.io scan result.
     */
    public static final String RETURN_PAYMENT_REQUEST = "com.bravozo.payment_request";
    /**
     * Boolean intent extra read in onCreate; when true, Done saves the card straight away instead
     * of asking the user first.
     */
    public static final String SAVE_CARD = "com.bravozo.save_card";
    //endregion

    //region Member Variables
    private boolean mReturnPaymentRequest = false;
    private boolean mSaveCard = false;
    /**
     * Created lazily in completed and reused on later taps; it only carries the expiry month and
     * year into the new CreditCard.
     */
    private CreditCard capture;
    /**
     * Subscriber of the latest save-card request, kept so onPause can unsubscribe it.
     */
    private Subscriber mSubscriber;
    //endregion

    //region Validators
    private Validator mNumberValidator;
    private Validator mExpiryValidator;
    /**
     * Created with length 4, then reassigned to the detected card type's CVV length whenever the
     * number changes.
     */
    private Validator mCvvValidator;
    /**
     * Watches the postal code only; validateAndEnableDoneButtonIfValid does not consult it.
     */
    private Validator mPostalCodeValidator;
    //endregion

    //region Views

    @BindView(R.id.activity_card_entry_cancel)
    ButtonEx mCancelButton;

    @BindView(R.id.activity_card_entry_info_form)
    RelativeLayout mCreditCardForm;

    @BindView(R.id.activity_card_entry_cvv)
    EditText mCvvEdit;

    @BindView(R.id.activity_card_entry_done)
    ButtonEx mDoneButton;

    @BindView(R.id.activity_card_entry_exp)
    EditText mExpEdit;

    @BindView(R.id.activity_card_entry_card_number)
    EditText mNumberEdit;

    @BindView(R.id.activity_card_entry_postal_code)
    EditText mPostalCodeEdit;

    @BindView(R.id.activity_card_entry_scan)
    ImageButton mScanButton;

    @BindView(R.id.activity_card_entry_progress)
    ProgressBar mProgressView;

    //endregion

    public void showProgress(final boolean show)
    {
        int shortAnimTime;
        // On API 13 and later the form and progress bar cross-fade over the system short animation
        // time, and the end listeners re-apply the final visibility. Older versions switch
        // visibility at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mCreditCardForm.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mCreditCardForm.animate().setDuration(shortAnimTime).alpha(show ? 0.0F : 1.0F).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    mCreditCardForm.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1.0F : 0.0F).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mCreditCardForm.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Checks fields in the order number, expiry, CVV, postal code, focuses the first empty one and
     * returns it, or returns null when all four have text.
     */
    private EditText advanceToNextEmptyField() {
        if (mNumberEdit.getText().length() == 0) {
            mNumberEdit.requestFocus();
            return mNumberEdit;
        }
        if (mExpEdit.getText().length() == 0) {
            mExpEdit.requestFocus();
            return mExpEdit;
        }
        if (mCvvEdit.getText().length() == 0) {
            mCvvEdit.requestFocus();
            return mCvvEdit;
        }
        if (mPostalCodeEdit.getText().length() == 0) {
            mPostalCodeEdit.requestFocus();
            return mPostalCodeEdit;
        }
        return null;
    }

    /**
     * Ends the activity with one of two result shapes. The JSON form uses result code 105 under
     * "com.bravozo.paymentsactivity.result". The other form is the card.io scan-result extra with
     * RESULT_CARD_INFO.
     */
    private void complete(CreditCard card){
        Intent intent = new Intent();
        if(mReturnPaymentRequest) {
            // The card type is turned into an id by Utils, and the last four digits are sent
            // alongside the full number.
            CardRequest cardRequest = new CardRequest(Utils.getIdFromCardType(card.getCardType()),
                    card.expiryMonth,
                    card.expiryYear,
                    card.cvv,
                    card.cardNumber,
                    card.cardholderName,
                    card.postalCode,
                    card.getLastFourDigitsOfCardNumber());

            SavedCardPaymentRequest savedCardPaymentRequest = new SavedCardPaymentRequest("", cardRequest, false);
            // A new Moshi adapter is built on each call, and the JSON string is stored under
            // PaymentsActivity.PAYMENT_REQUEST_RESULT.
            JsonAdapter<PaymentRequest> adapter = new Moshi.Builder().build().adapter(PaymentRequest.class);
            intent.putExtra(PaymentsActivity.PAYMENT_REQUEST_RESULT, adapter.toJson(savedCardPaymentRequest));

            // An activity embedded in a parent passes the result through the parent, so it reaches
            // whoever started the parent.
            if (getParent() == null) {
                setResult(105, intent);
            } else {
                getParent().setResult(105, intent);
            }
        }
        else{
            // CreditCard is Parcelable, so the whole card travels in card.io's result extra with
            // card.io's result code.
            intent.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card);
            setResult(CardIOActivity.RESULT_CARD_INFO, intent);
        }
        finish();
    }

    private void completed() {
        // The card is rebuilt on every tap, so edits made after a cancelled dialog are picked up.
        if (capture == null) {
            capture = new CreditCard();
        }

        // Expiry month and year come from the fields the ExpiryValidator parsed, not from the
        // expiry text.
        if (mExpEdit != null) {
            capture.expiryMonth = ((ExpiryValidator)mExpiryValidator).month;
            capture.expiryYear = ((ExpiryValidator)mExpiryValidator).year;
        }
        // Number and CVV come from the validators' values; the postal code is read raw from its
        // field, and the cardholder name is empty.
        final CreditCard card = new CreditCard(mNumberValidator.getValue(),
                capture.expiryMonth,
                capture.expiryYear,
                mCvvValidator.getValue(),
                mPostalCodeEdit.getText().toString(),
                "");
        //If we want to save the card
        if(mSaveCard){
            saveCard(card);
        }
        //Otherwise, show a dialog asking whether to save or not
        else{
            // "Don't Save" finishes immediately with the card. "Save" goes through saveCard, which
            // finishes only when the API call succeeds.
            showDialogMessage("Save Card?",
                    "Would you like to save this card for future purchases?",
                    "Don't Save",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            complete(card);
                        }
                    },
                    "Save",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveCard(card);
                        }
                    });
        }
    }

    private void initViews() {
        // Each validator is an InputFilter placed after a digit or date key listener so it can
        // reject characters. It is also added as a watcher before the activity so its state is
        // current when afterTextChanged runs.
        mNumberValidator = new CardNumberValidator();
        mNumberEdit.addTextChangedListener(mNumberValidator);
        mNumberEdit.addTextChangedListener(this);
        mNumberEdit.setFilters(new InputFilter[]{new DigitsKeyListener(), mNumberValidator});

        mExpiryValidator = new ExpiryValidator();
        mExpEdit.addTextChangedListener(mExpiryValidator);
        mExpEdit.addTextChangedListener(this);
        mExpEdit.setFilters(new InputFilter[]{new DateKeyListener(), mExpiryValidator});

        // Starts at 4 digits; afterTextChanged narrows it to the detected card type's CVV length.
        mCvvValidator = new FixedLengthValidator(4);
        mCvvEdit.setFilters(new InputFilter[]{new DigitsKeyListener(), mCvvValidator});
        mCvvEdit.addTextChangedListener(mCvvValidator);
        mCvvEdit.addTextChangedListener(this);

        // The postal code gets no input filter, so its five-character limit is tracked only by the
        // watcher.
        mPostalCodeValidator = new MaxLengthValidator(5);
        mPostalCodeEdit.addTextChangedListener(mPostalCodeValidator);
        mPostalCodeEdit.addTextChangedListener(this);

        // Each field's background drawable is tinted with the primary colour via SRC_IN.
        Drawable background = mNumberEdit.getBackground();
        background.setColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        background = mExpEdit.getBackground();
        background.setColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        background = mCvvEdit.getBackground();
        background.setColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        background = mPostalCodeEdit.getBackground();
        background.setColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Stays disabled until validateAndEnableDoneButtonIfValid finds the number, expiry and CVV
        // valid.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                completed();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel shares the back-key path and finishes with card.io's entry-cancelled
                // result.
                onBackPressed();
            }
        });

        mScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scan screen has every extra field optional, the logo hidden, the app theme
                // kept and manual entry suppressed. Its card comes back through onActivityResult.
                Intent scanIntent = new Intent(getActivity(), DataEntryActivity.class);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                CardEntryActivity.this.startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
            }
        });

    }

    /**
     * Shows loading and posts the card to ConsumerAPI. On success, complete returns the card and
     * finishes. On failure, loading is hidden and an error dialog leaves the form open for another
     * try.
     */
    private void saveCard(final CreditCard card){
        //Show the loading view
        showLoading();

        //Create the card request
        CardRequest cardRequest = new CardRequest(Utils.getIdFromCardType(card.getCardType()),
                card.expiryMonth,
                card.expiryYear,
                card.cvv,
                card.cardNumber,
                card.cardholderName,
                card.postalCode,
                card.getLastFourDigitsOfCardNumber());

        //Save the subscriber
        mSubscriber = new APISubscriber<PaymentOptions>(){
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                hideLoading();
                showDialogMessage("Error", "An error occurred while saving your credit card information");
            }

            @Override
            public void onSuccess(PaymentOptions paymentOptions) {
                super.onSuccess(paymentOptions);
                complete(card);
            }
        };

        //Save the card
        ConsumerAPI.getInstance().saveCard(cardRequest, mSubscriber);
    }

    private void setDefaultColor(EditText editText) {
        // Resets a field from the error colour back to white.
        editText.setTextColor(Color.WHITE);
    }

    private void validateAndEnableDoneButtonIfValid() {
        Log.v(App.TAG, "number: " + String.valueOf(mNumberValidator.isValid()));
        Log.v(App.TAG, "exp: " + String.valueOf(mExpiryValidator.isValid()));
        Log.v(App.TAG, "cvv: " + String.valueOf(mCvvValidator.isValid()));
        // Done depends only on the number, expiry and CVV validators, so an empty or long postal
        // code does not block it.
        mDoneButton.setEnabled(mNumberValidator.isValid() && mExpiryValidator.isValid() && mCvvValidator.isValid());
    }

    //region TextWatcher
    public void afterTextChanged(Editable editable) {
        // Finds which field changed by comparing the Editable's reference with each field's
        // current text object.
        if ((mNumberEdit != null) && (editable == mNumberEdit.getText())) {
            // The error colour appears only once the number reaches full length. A valid full
            // number moves focus to the next empty field.
            if (mNumberValidator.hasFullLength()) {
                if (!mNumberValidator.isValid())
                    mNumberEdit.setTextColor(Appearance.TEXT_COLOR_ERROR);
                else {
                    setDefaultColor(mNumberEdit);
                    advanceToNextEmptyField();
                }
            }
            else{
                setDefaultColor(mNumberEdit);
                // With more than four digits, card.io's CardType guesses the brand and shows its
                // logo at the end of the field. With four or fewer digits, the logo is cleared.
                if(mNumberEdit.getText().length() > 4) {
                    final CardType cardType = CardType.fromCardNumber(mNumberEdit.getText().toString());
                    if(cardType != null){
                        Bitmap bm = cardType.imageBitmap(TTPApp.getContext());
                        mNumberEdit.setCompoundDrawablesWithIntrinsicBounds( null, null, new BitmapDrawable(getResources(), bm), null );
                    }
                } else {
                    mNumberEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            if(mCvvEdit != null)
            {
                // The CVV rule follows the number: a type whose cvvLength is 4 sets the hint to
                // "1234", and any other length sets it to "123".
                final CardType cardType = CardType.fromCardNumber(mNumberValidator.getValue().toString());
                ((FixedLengthValidator) mCvvValidator).requiredLength = cardType.cvvLength();
                mCvvEdit.setHint(((FixedLengthValidator)mCvvValidator).requiredLength == 4 ? "1234" : "123");
            }

        }
        else if ((mExpEdit != null) && (editable == mExpEdit.getText())) {
            // Same pattern as the number field: colour the expiry on error, and advance focus once
            // it is complete and valid.
            if (mExpiryValidator.hasFullLength()) {
                if (!mExpiryValidator.isValid()) {
                    mExpEdit.setTextColor(Appearance.TEXT_COLOR_ERROR);
                }
                else{
                    setDefaultColor(mExpEdit);
                    advanceToNextEmptyField();
                }
            }
            else{
                setDefaultColor(mExpEdit);
            }
        }
        else if ((mCvvEdit != null) && (editable == mCvvEdit.getText())) {
            // A CVV of the required length that validates moves focus on to the postal code when
            // it is empty.
            if (mCvvValidator.hasFullLength()) {
                if (!mCvvValidator.isValid()) {
                    mCvvEdit.setTextColor(Appearance.TEXT_COLOR_ERROR);
                }
                else{
                    setDefaultColor(mCvvEdit);
                    advanceToNextEmptyField();
                }
            }
            else{
                setDefaultColor(mCvvEdit);
            }
        }

        // Runs after every edit, including postal code edits, which have no branch above.
        validateAndEnableDoneButtonIfValid();
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count){}
    //endregion

    //region Helpers
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts any result carrying a card.io scan extra, whatever its request code.
        if ((data != null) && (data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))) {
            CreditCard result = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            // Setting the text fires the watchers, so card-type detection, CVV sizing and focus
            // moves run as if the user had typed.
            mNumberEdit.setText(result.cardNumber);
            mCvvEdit.setText(result.cvv);
            ((ExpiryValidator) mExpiryValidator).month = result.expiryMonth;
            ((ExpiryValidator) mExpiryValidator).year = result.expiryYear;
            // Expiry month and year are written into the validator directly. Its formatted value
            // goes into the field only when the validator reports full length.
            if ((mExpiryValidator.hasFullLength()))
                mExpEdit.setText(mExpiryValidator.getValue());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with card.io's cancelled code, so the caller treats it like a cancelled card.io
        // entry.
        setResult(CardIOActivity.RESULT_ENTRY_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView, and initViews must follow binding, because the
        // validators attach to the bound fields.
        setContentView(R.layout.activity_card_entry);
        //Get a boolean to see whether we should return a payment request
        mReturnPaymentRequest = getIntent().getBooleanExtra(RETURN_PAYMENT_REQUEST, false);
        //Get a boolean to see whether we should save the card or not
        mSaveCard = getIntent().getBooleanExtra(SAVE_CARD, false);
        //Bind the butter knife views
        ButterKnife.bind(this);
        //Initialize the views
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //If we have a subscriber, unsubscribe it
        if(mSubscriber != null){
            // Stops the pending save callbacks from running after the activity pauses.
            mSubscriber.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears any fullscreen flag so the soft keyboard can show with the form.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityHelper.setFlagSecure(this);

        // Re-checks the Done button when returning to the activity, such as after a scan.
        validateAndEnableDoneButtonIfValid();

        // Once ButterKnife has bound the views, mNumberEdit is non-null, so focus goes to the
        // first empty field.
        if ((mNumberEdit == null) && (mExpEdit != null) && (!mExpiryValidator.isValid()))
            mExpEdit.requestFocus();
        else
            advanceToNextEmptyField();
        // Forces the soft keyboard open whenever any entry field is present.
        if ((mNumberEdit != null) || (mExpEdit != null) || (mCvvEdit != null))
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    //endregion
}
