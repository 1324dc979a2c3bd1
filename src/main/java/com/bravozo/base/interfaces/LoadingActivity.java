package com.bravozo.base.interfaces;

import androidx.annotation.StyleRes;

/**
 * A host that owns a loading dialog its fragments can show and hide.
 */
public interface LoadingActivity {
    void showLoading();

    void showLoadingWithMessage(String message);

    void hideLoading();

    void setLoadingStyle(@StyleRes int style);
}
