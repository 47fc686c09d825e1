package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.edmodo.cropper.CropImageView;

/**
 * Crop view that also reports the size of the bitmap last given to setImageBitmap, the space in
 * which getActualCropRect's rectangle is measured.
 */
public class BackgroundEraser_CropImageView extends CropImageView {
    /**
     * Both are 0 until the first setImageBitmap.
     */
    public int bitmapWidth;
    public int bitmapHeight;

    public BackgroundEraser_CropImageView(Context context) {
        super(context);
    }

    public BackgroundEraser_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The size is stored before super runs; a null bitmap throws here.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        super.setImageBitmap(bitmap);
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }
}
