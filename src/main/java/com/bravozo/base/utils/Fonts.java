package com.bravozo.base.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the ticket buttons by number: even numbers are sans serif, odd ones serif,
 * 2 and up bold.
 */
public class Fonts {

    public static Typeface getTypeFace(Context context, int font) {
        return Typeface.create(font % 2 == 0 ? Typeface.SANS_SERIF : Typeface.SERIF,
                font >= 2 ? Typeface.BOLD : Typeface.NORMAL);
    }
}
