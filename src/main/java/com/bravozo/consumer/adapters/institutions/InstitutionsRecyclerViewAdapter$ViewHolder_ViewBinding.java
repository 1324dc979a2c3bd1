/*
 * Wires an institution list row's holder to its views. The constructor looks up the logo, name and
 * verify button in the row view by id and stores them in the holder's fields, and unbind later
 * drops those references. Unbind works only once: it clears the target first, so a second call
 * throws.
 */
package com.bravozo.consumer.adapters.institutions;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class InstitutionsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InstitutionsRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public InstitutionsRecyclerViewAdapter$ViewHolder_ViewBinding(
      InstitutionsRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails right away if the row layout lacks the id or the view is of another class,
    // and the quoted field name appears in the message.
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.fragment_institutions_list_item_logo, "field 'mLogo'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.fragment_institutions_list_item_name, "field 'name'", TextViewEx.class);
    target.verifyButton = Utils.findRequiredViewAsType(source, R.id.fragment_institutions_list_item_verify, "field 'verifyButton'", ButtonEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstitutionsRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogo = null;
    target.name = null;
    target.verifyButton = null;
  }
}
