/*
 * Binds a TicketActivity's view fields to the views in its layout and routes taps on the QR button
 * and the QR code image to the activity's handler methods. The two-argument constructor looks up
 * each required view by id and casts it to the field's type, so a missing or wrong-typed view
 * fails at bind time with a message naming the field. The binding keeps the target and the two
 * clickable views so that unbind can later null every field and detach every listener. unbind may
 * run only once, because it clears the target and treats a cleared target as already unbound.
 */
package com.bravozo.consumer;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;

public class TicketActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind and checked at its start, so it also marks whether the bindings have been
   * cleared.
   */
  private TicketActivity target;

  /**
   * Kept only so unbind can remove the click listener from the QR button after the activity's
   * fields are nulled.
   */
  private View qrButtonView;

  /**
   * Kept so unbind can remove both the click and long-click listeners from the QR code image.
   */
  private View qrCodeView;

  @UiThread
  public TicketActivity_ViewBinding(TicketActivity target) {
    // The decor view is the root of the whole window, so every id is searched across the full
    // activity layout, and the content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TicketActivity_ViewBinding(final TicketActivity target, View source) {
    this.target = target;

    // Reused for the two views that need a listener as well as a field, since those are found and
    // cast in separate steps.
    View view;
    // Finds and casts in one step, and the quoted description is what the error message shows if
    // the id is absent or the view has another type.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.activity_ticket_root_view, "field 'mRootView'", RelativeLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.activity_ticket_container, "field 'mContainer'", FrameLayout.class);
    target.mRouteInfoLayout = Utils.findRequiredViewAsType(source, R.id.activity_ticket_route_info_layout, "field 'mRouteInfoLayout'", LinearLayout.class);
    target.mTransferredFromLbl = Utils.findRequiredViewAsType(source, R.id.activity_ticket_transferred_from_label, "field 'mTransferredFromLbl'", TextViewEx.class);
    target.mShortRouteName = Utils.findRequiredViewAsType(source, R.id.activity_ticket_short_route_name, "field 'mShortRouteName'", TextViewEx.class);
    target.mRouteName = Utils.findRequiredViewAsType(source, R.id.activity_ticket_route_name, "field 'mRouteName'", TextViewEx.class);
    target.mFareType = Utils.findRequiredViewAsType(source, R.id.activity_ticket_faretype, "field 'mFareType'", TextViewEx.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.activity_ticket_itemname, "field 'mItemName'", TextViewEx.class);
    target.mTicketNumber = Utils.findRequiredViewAsType(source, R.id.activity_ticket_ticketnumber, "field 'mTicketNumber'", TextViewEx.class);
    target.mValidDate = Utils.findRequiredViewAsType(source, R.id.activity_ticket_valid_date, "field 'mValidDate'", TextViewEx.class);
    target.mReservationAction = Utils.findRequiredViewAsType(source, R.id.activity_ticket_action, "field 'mReservationAction'", ButtonEx.class);
    target.mTimeLeftToUseLayout = Utils.findRequiredViewAsType(source, R.id.activity_ticket_time_left_to_use_layout, "field 'mTimeLeftToUseLayout'", LinearLayout.class);
    target.mTimeLeftToUseLbl = Utils.findRequiredViewAsType(source, R.id.activity_ticket_time_left_to_use_label, "field 'mTimeLeftToUseLbl'", TextView.class);
    target.mTimeLeftToUse = Utils.findRequiredViewAsType(source, R.id.activity_ticket_time_left_to_use, "field 'mTimeLeftToUse'", TextView.class);
    target.mTicketInfoLayout = Utils.findRequiredViewAsType(source, R.id.activity_ticket_info_layout, "field 'mTicketInfoLayout'", LinearLayout.class);
    target.mPurchasedDate = Utils.findRequiredViewAsType(source, R.id.activity_ticket_purchased_date, "field 'mPurchasedDate'", TextViewEx.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.activity_ticket_price, "field 'mPrice'", TextViewEx.class);
    target.mVerificationCode = Utils.findRequiredViewAsType(source, R.id.activity_ticket_verification_code, "field 'mVerificationCode'", TextViewEx.class);
    // The description names both the field and the handler method, because this one lookup serves
    // both the field assignment and the listener below.
    view = Utils.findRequiredView(source, R.id.activity_ticket_qr_button, "field 'mQrImageButton' and method 'validateClick'");
    target.mQrImageButton = Utils.castView(view, R.id.activity_ticket_qr_button, "field 'mQrImageButton'", ImageButton.class);
    qrButtonView = view;
    // Butter Knife's debouncing listener drops a further click that arrives before the pending one
    // is handled, so rapid taps do not call validateClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_ticket_qr_code, "field 'mQrCode', method 'qrCodeClick', and method 'qrCodeLongClick'");
    target.mQrCode = Utils.castView(view, R.id.activity_ticket_qr_code, "field 'mQrCode'", ImageView.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qrCodeClick();
      }
    });
    // The handler's boolean is passed straight back, and returning true consumes the long press so
    // no ordinary click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.qrCodeLongClick();
      }
    });
    // The remaining views get fields only and no listeners.
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.activity_ticket_background_image, "field 'mBackgroundImage'", ImageView.class);
    target.transferBtn = Utils.findRequiredViewAsType(source, R.id.activity_ticket_transfer_btn, "field 'transferBtn'", ButtonEx.class);
    target.mVideoBackground = Utils.findRequiredViewAsType(source, R.id.activity_ticket_background_video, "field 'mVideoBackground'", SurfaceView.class);
    target.mCameraBackground = Utils.findRequiredViewAsType(source, R.id.activity_ticket_camera_background, "field 'mCameraBackground'", FrameLayout.class);
    target.mCountDownProgress = Utils.findRequiredViewAsType(source, R.id.activity_ticket_countdown, "field 'mCountDownProgress'", DonutProgress.class);
    target.mShimmerFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_ticket_shimmer_view_container, "field 'mShimmerFrameLayout'", ShimmerFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketActivity target = this.target;
    // A second call would find the target already null, so it throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mContainer = null;
    target.mRouteInfoLayout = null;
    target.mTransferredFromLbl = null;
    target.mShortRouteName = null;
    target.mRouteName = null;
    target.mFareType = null;
    target.mItemName = null;
    target.mTicketNumber = null;
    target.mValidDate = null;
    target.mReservationAction = null;
    target.mTimeLeftToUseLayout = null;
    target.mTimeLeftToUseLbl = null;
    target.mTimeLeftToUse = null;
    target.mTicketInfoLayout = null;
    target.mPurchasedDate = null;
    target.mPrice = null;
    target.mVerificationCode = null;
    target.mQrImageButton = null;
    target.mQrCode = null;
    target.mBackgroundImage = null;
    target.transferBtn = null;
    target.mVideoBackground = null;
    target.mCameraBackground = null;
    target.mCountDownProgress = null;
    target.mShimmerFrameLayout = null;

    // The anonymous listeners capture the activity, so detaching them keeps the views from holding
    // the activity after unbinding.
    qrButtonView.setOnClickListener(null);
    qrButtonView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView.setOnLongClickListener(null);
    qrCodeView = null;
  }
}
