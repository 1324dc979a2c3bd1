/*
 * AppCompat button with only the two-argument constructor that layout inflation calls, and no
 * behaviour of its own.
 */
package com.bravozo.base.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button.
 */
public class ButtonEx extends AppCompatButton {

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
