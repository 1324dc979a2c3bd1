/*
 * Connects TicketsChildViewHolder's view fields to the views of a row layout and later releases
 * them. The constructor looks up each field by its resource ID in the source view and requires it
 * to exist with the given type. The field name string goes into the error if a view is missing.
 * unbind clears the holder reference first and then every view field, so a second call throws
 * IllegalStateException.
 */
package com.bravozo.consumer.adapters.tickets.viewholders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ActivateTicketButton;
import com.bravozo.consumer.controls.ShowTicketButton;

public class TicketsChildViewHolder_ViewBinding implements Unbinder {
  private TicketsChildViewHolder target;

  @UiThread
  public TicketsChildViewHolder_ViewBinding(TicketsChildViewHolder target, View source) {
    this.target = target;

    // All six views are required, so a layout lacking one makes the lookup throw instead of
    // leaving a field null.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tickets_child_view_title, "field 'mTitle'", TextViewEx.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.tickets_child_view_subtitle, "field 'mSubTitle'", TextViewEx.class);
    target.mShowTicketImage = Utils.findRequiredViewAsType(source, R.id.tickets_child_view_image_show, "field 'mShowTicketImage'", ShowTicketButton.class);
    target.mActivateTicketImage = Utils.findRequiredViewAsType(source, R.id.tickets_child_view_image_activate, "field 'mActivateTicketImage'", ActivateTicketButton.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.ticket_child_view_root_container, "field 'mRootView'", LinearLayout.class);
    target.mTextContainerView = Utils.findRequiredViewAsType(source, R.id.ticket_child_view_text_container, "field 'mTextContainerView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketsChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mShowTicketImage = null;
    target.mActivateTicketImage = null;
    target.mRootView = null;
    target.mTextContainerView = null;
  }
}
