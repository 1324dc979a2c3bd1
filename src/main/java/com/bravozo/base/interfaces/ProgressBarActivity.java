package com.bravozo.base.interfaces;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A host that shows or hides a progress bar in place of the given view.
 */
public interface ProgressBarActivity {
    void showProgress(boolean show, @Nullable View view);
}
