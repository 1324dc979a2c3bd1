/*
 * Connects BuyTicketsFragment to its inflated layout. The constructor looks up each view by id
 * into the fragment's fields and hooks the buy and active-tickets buttons to buyClicked and
 * myTicketsClicked. unbind undoes all of it, and may run once: it clears the fields and both
 * listeners, which is why the two button views are kept in fields of their own.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class BuyTicketsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private BuyTicketsFragment target;

  /**
   * Kept only so that unbind can take off this button's click listener.
   */
  private View buyButtonView;

  private View viewTicketsView;

  @UiThread
  public BuyTicketsFragment_ViewBinding(final BuyTicketsFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or the view has another type; the quoted text
    // names the field in that message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Found first as a plain View, so the same object gets the listener and, after the cast, fills
    // mBuyButton.
    view = Utils.findRequiredView(source, R.id.fragment_buy_tickets_buy_button, "field 'mBuyButton' and method 'buyClicked'");
    target.mBuyButton = Utils.castView(view, R.id.fragment_buy_tickets_buy_button, "field 'mBuyButton'", ButtonEx.class);
    buyButtonView = view;
    // The debouncing listener drops a tap that comes before the previous one is handled, so a
    // quick double tap calls buyClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyClicked();
      }
    });
    // Same pattern as the buy button, for the active-tickets button and myTicketsClicked.
    view = Utils.findRequiredView(source, R.id.fragment_buy_tickets_active_button, "field 'mViewTickets' and method 'myTicketsClicked'");
    target.mViewTickets = Utils.castView(view, R.id.fragment_buy_tickets_active_button, "field 'mViewTickets'", ButtonEx.class);
    viewTicketsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myTicketsClicked();
      }
    });
    // The remaining views have no listener and are only assigned.
    target.mTicketTypeTitle = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_ticket_type_title, "field 'mTicketTypeTitle'", TextViewEx.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_api_loader, "field 'mApiLoader'", ApiLoader.class);
    target.mTicketDate = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_date, "field 'mTicketDate'", TextViewEx.class);
    target.mFloatingHeaderInnerContainer = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_floating_header_container, "field 'mFloatingHeaderInnerContainer'", RelativeLayout.class);
    target.mFloatingHeader = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_floating_header, "field 'mFloatingHeader'", RelativeLayout.class);
    target.mFloatingHeaderImageView = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_floating_header_image, "field 'mFloatingHeaderImageView'", ImageView.class);
    target.mFloatingHeaderTextViewEx = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_floating_header_title, "field 'mFloatingHeaderTextViewEx'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyTicketsFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above holds on any later call.
    this.target = null;

    // The fragment's fields are set to null so that it keeps no views of a layout that is gone.
    target.mRecyclerView = null;
    target.mBuyButton = null;
    target.mViewTickets = null;
    target.mTicketTypeTitle = null;
    target.mApiLoader = null;
    target.mTicketDate = null;
    target.mFloatingHeaderInnerContainer = null;
    target.mFloatingHeader = null;
    target.mFloatingHeaderImageView = null;
    target.mFloatingHeaderTextViewEx = null;

    // Removing the listeners drops the views' references back to the fragment.
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    viewTicketsView.setOnClickListener(null);
    viewTicketsView = null;
  }
}
