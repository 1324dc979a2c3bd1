/*
 * Compound view that inflates a layout with a progress spinner, a retry panel and an error panel,
 * and switches which of them is shown. Callers fill in texts and the retry click handler through
 * setters, then call showProgress, showRetry, showError or reset; the last three first hide the
 * spinner and then set the two panels. Long-pressing either panel flips to the other. When
 * progress is disabled, showProgress does nothing, so the spinner keeps whatever visibility it
 * had.
 */
package com.bravozo.consumer.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

public class ApiLoader extends RelativeLayout {

    /**
     * Gate checked by showProgress; false makes every spinner change a no-op, including those made
     * by reset, showError and showRetry.
     */
    private boolean mEnableProgress = true;
    @BindView(R.id.api_loader_view_progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.api_loader_retry_layout) RelativeLayout mRetryLayout;
    @BindView(R.id.api_loader_error_layout) RelativeLayout mErrorLayout;
    @BindView(R.id.api_loader_view_retry_text) TextView mRetryText;
    @BindView(R.id.api_loader_view_retry_button) ButtonEx mRetryButton;
    @BindView(R.id.api_loader_view_error_message) TextView mErrorText;

    public ApiLoader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.api_loader_view, this, true);
        // Must follow inflate, because the bound fields are looked up among the inflated children
        // and stay null before this call.
        ButterKnife.bind(this);

        mRetryLayout.setLongClickable(true);
        mRetryLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showError();
                // Returning false reports the long click as not handled.
                return false;
            }
        });

        mErrorLayout.setLongClickable(true);
        mErrorLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showRetry();
                return false;
            }
        });

        // Skipped in the layout editor preview, where the button keeps the background from the
        // layout.
        if(! isInEditMode()) {
            Drawable drawable = ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.invisible_button);
            mRetryButton.setBackground(drawable);
        }
    }

    public void reset() {
        showProgress(false);
        mErrorLayout.setVisibility(GONE);
        mRetryLayout.setVisibility(GONE);
    }

    public void setEnableProgress(boolean enableProgress) {
        mEnableProgress = enableProgress;
    }

    public void setErrorMessage(String error) {
        mErrorText.setText(error);
    }

    public void setRetryButtonText(String text) {
        mRetryButton.setText(text);
    }

    public void setRetryClick(OnClickListener retryClick) {
        mRetryButton.setOnClickListener(retryClick);
    }

    public void setRetryMessage(String retryMessage) {
        mRetryText.setText(retryMessage);
    }

    public void showError() {
        showProgress(false);
        mRetryLayout.setVisibility(GONE);
        mErrorLayout.setVisibility(VISIBLE);
    }

    public void showProgress(final boolean show) {
        if(! mEnableProgress) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Set to the target state before fading, so a hidden spinner becomes visible while its
            // alpha rises to 1.
            mProgressBar.setVisibility(show ? VISIBLE : GONE);
            mProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Re-applies the final visibility once the fade ends, e.g. GONE after alpha
                    // reaches 0 on hide.
                    mProgressBar.setVisibility(show ? VISIBLE : GONE);
                }
            });
        } else {
            // Without the animation, simply show or hide the progress spinner.
            mProgressBar.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showRetry() {
        showProgress(false);
        mErrorLayout.setVisibility(GONE);
        mRetryLayout.setVisibility(VISIBLE);
    }
}
