package com.alvonia.insight.performancelibrary.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that keeps its text on one line.
 */
public class SingleLineTextView extends AppCompatTextView {

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super, so it overrides any line settings from the XML attributes.
        setSingleLine(true);
    }
}
