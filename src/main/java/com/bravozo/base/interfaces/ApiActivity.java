package com.bravozo.base.interfaces;

import android.content.DialogInterface;

/**
 * A screen that shows the loading and error UI of an API call.
 */
public interface ApiActivity {
    void showLoading();

    void hideLoading();

    void showDialogMessage(String titleText, String errorMessageText);

    void showDialogMessage(String titleText, String errorMessageText, String btnTextLeft,
            DialogInterface.OnClickListener btnLeftListner, String btnPositiveTxt,
            DialogInterface.OnClickListener btnPositiveListner);
}
