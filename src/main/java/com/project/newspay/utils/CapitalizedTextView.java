/*
 * A text view that upper-cases every text given to setText before handing it to the standard view.
 */
package com.project.newspay.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class CapitalizedTextView extends AppCompatTextView implements ViewTreeObserver.OnPreDrawListener {
    public CapitalizedTextView(Context context) {
        super(context);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Uses the device's default locale. A null text is left to TextView, which shows none.
        if (text != null) {
            text=text.toString().toUpperCase();
        }

        // toString drops any spans, so styled text arrives as plain capitals.
        super.setText(text, type);
    }

    // Lets drawing proceed unchanged
    @Override
    public boolean onPreDraw() {
        return true;
    }
}
