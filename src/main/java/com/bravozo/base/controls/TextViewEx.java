package com.bravozo.base.controls;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravozo.base.utils.Fonts;

/**
 * The app's text view. Its text may mark a part with braces, as in "PAYMENT {METHODS}": reload
 * shows that part in the bold face, without the braces.
 */
public class TextViewEx extends AppCompatTextView {

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reload(Context context) {
        String text = getText().toString();
        SpannableStringBuilder styled = new SpannableStringBuilder();
        int open;
        int close = -1;
        while ((open = text.indexOf('{', close + 1)) >= 0 && text.indexOf('}', open) >= 0) {
            styled.append(text, close + 1, open);
            close = text.indexOf('}', open);
            int start = styled.length();
            styled.append(text, open + 1, close);
            styled.setSpan(new FontTypefaceSpan(Fonts.getTypeFace(context, 2)), start, styled.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        styled.append(text, close + 1, text.length());
        setText(styled);
    }
}
