/*
 * Binding that assigns ApiLoader's six view fields from a source view and clears them again in
 * unbind. Each lookup goes through ButterKnife's required-view helper, which fails when the id is
 * absent or the view has another type. unbind may be called only once per binding.
 */
package com.bravozo.consumer.controls;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

public class ApiLoader_ViewBinding implements Unbinder {
  private ApiLoader target;

  @UiThread
  public ApiLoader_ViewBinding(ApiLoader target) {
    // The loader is its own source, since its children are inflated into it.
    this(target, target);
  }

  @UiThread
  public ApiLoader_ViewBinding(ApiLoader target, View source) {
    this.target = target;

    // The quoted string names the field in the exception message when the view is missing.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.api_loader_view_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mRetryLayout = Utils.findRequiredViewAsType(source, R.id.api_loader_retry_layout, "field 'mRetryLayout'", RelativeLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.api_loader_error_layout, "field 'mErrorLayout'", RelativeLayout.class);
    target.mRetryText = Utils.findRequiredViewAsType(source, R.id.api_loader_view_retry_text, "field 'mRetryText'", TextView.class);
    target.mRetryButton = Utils.findRequiredViewAsType(source, R.id.api_loader_view_retry_button, "field 'mRetryButton'", ButtonEx.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.api_loader_view_error_message, "field 'mErrorText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApiLoader target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer refers to the loader.
    this.target = null;

    target.mProgressBar = null;
    target.mRetryLayout = null;
    target.mErrorLayout = null;
    target.mRetryText = null;
    target.mRetryButton = null;
    target.mErrorText = null;
  }
}
