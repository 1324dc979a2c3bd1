/*
 * Static helpers with no shared state: a network check, US currency formatting, a colour lookup,
 * and two bitmap conversions that each draw into a fresh ARGB_8888 bitmap.
 */
package com.bravozo.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Locale;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network the device counts as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * US dollars, e.g. 2.5 gives "$2.50".
     */
    public static String formatCurrency(double amount) {
        // Locale.US fixes the dollar symbol and the separators, whatever the device locale is.
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // such a drawable gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole bitmap, so the drawable is scaled to fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Paints every visible pixel of the bitmap in the given colour, keeping its shape.
     */
    public static Bitmap changeImageColor(Bitmap source, int color) {
        // The source bitmap is not changed; the result has its size, and SRC_IN keeps the source's
        // alpha while taking the new colour.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
