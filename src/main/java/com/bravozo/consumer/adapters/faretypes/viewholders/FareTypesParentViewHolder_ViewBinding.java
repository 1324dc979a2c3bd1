/*
 * Looks up the parent row's icon, arrow, title and inner layout by id, checks each type and stores
 * them on the holder. unbind nulls the four fields and may run only once.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class FareTypesParentViewHolder_ViewBinding implements Unbinder {
  private FareTypesParentViewHolder target;

  @UiThread
  public FareTypesParentViewHolder_ViewBinding(FareTypesParentViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type, so a
    // layout lacking one of these views fails here rather than at first use.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.buy_tickets_parent_view_image, "field 'mIcon'", ImageView.class);
    target.mIconExpanded = Utils.findRequiredViewAsType(source, R.id.buy_tickets_parent_view_expand, "field 'mIconExpanded'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.buy_tickets_parent_view_title, "field 'mTitle'", TextViewEx.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.buy_tickets_parent_view_relative, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FareTypesParentViewHolder target = this.target;
    // A repeated unbind throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mIconExpanded = null;
    target.mTitle = null;
    target.mRelativeLayout = null;
  }
}
