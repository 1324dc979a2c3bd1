/*
 * Converts dp using the system display density rather than a context's, so 3 dp at density 1.5
 * gives 4.5, which rounds to 5.
 */
package com.bravozo.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class LayoutUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
