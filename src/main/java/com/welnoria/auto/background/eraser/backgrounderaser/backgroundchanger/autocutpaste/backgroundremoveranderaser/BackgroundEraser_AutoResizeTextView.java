package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * Text view whose text size shrinks, down to its minimum, so the text fits the box.
 */
public class BackgroundEraser_AutoResizeTextView extends AutofitTextView {
    public BackgroundEraser_AutoResizeTextView(Context context) {
        super(context);
    }

    public BackgroundEraser_AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
