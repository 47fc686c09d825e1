package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view whose text size shrinks, down to its minimum, so the text fits the box in width and
 * height.
 */
public class BackgroundEraser_AutoResizeTextView extends AppCompatTextView {
    public BackgroundEraser_AutoResizeTextView(Context context) {
        super(context);
    }

    public BackgroundEraser_AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fits the text between minSp and the size set before, in sp. */
    public void setMinTextSize(int minSp) {
        int maxSp = Math.round(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
