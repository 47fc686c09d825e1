package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view whose text size shrinks, down to its minimum, so the text fits the box in width and
 * height.
 */
public class BackgroundEraser_AutoResizeTextView extends AppCompatTextView {
    private int minSp, maxSp;

    public BackgroundEraser_AutoResizeTextView(Context context) {
        super(context);
    }

    public BackgroundEraser_AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fits the text between minSp and the size set before, in sp. */
    public void setMinTextSize(int minSp) {
        this.minSp = minSp;
        // The current text size, read in sp, becomes the largest size; e.g. 48 px at a
        // scaledDensity of 2 gives 24 sp. Set the text size before calling this.
        maxSp = Math.round(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /** A new text of the same height gets no layout from TextView: ask for one, to fit it again. */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    /** Caps the fit's largest size at the one where the widest word fits a line whole. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // maxSp stays 0 until setMinTextSize runs, so layouts before that call leave the fit
        // alone.
        if (maxSp > 0) {
            Paint paint = new Paint(getPaint());
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSp, getResources().getDisplayMetrics()));
            float widestWord = 0;
            // A leading space yields an empty first word that measures 0, which does not change
            // the maximum.
            for (String word : getText().toString().split("\\s+")) {
                widestWord = Math.max(widestWord, paint.measureText(word));
            }
            float lineWidth = right - left - getTotalPaddingLeft() - getTotalPaddingRight();
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSp,
                    Math.max(minSp, Math.min(maxSp, (int) (maxSp * lineWidth / widestWord))), 1, TypedValue.COMPLEX_UNIT_SP);
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
