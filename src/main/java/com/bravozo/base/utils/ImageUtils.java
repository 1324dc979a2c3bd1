package com.bravozo.base.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageUtils {
    private static Picasso sPicasso;

    /**
     * The one Picasso instance of the app, which loads and caches the fare and logo images.
     */
    public static synchronized Picasso getPicassoClient(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return sPicasso;
    }
}
