/*
 * Stand-in for the SpotsDialog library (dmax.dialog), whose Builder-based version no registry
 * serves here. Its Builder makes a plain progress dialog: an AlertDialog in the given theme that
 * shows the message above an indeterminate ProgressBar.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog {

    public static class Builder {
        private Context mContext;
        private String mMessage;
        private int mTheme;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * 0, the default, takes the context's alert dialog theme.
         */
        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, mTheme);
            return builder.setMessage(mMessage)
                    .setView(new ProgressBar(builder.getContext()))
                    .create();
        }
    }
}
