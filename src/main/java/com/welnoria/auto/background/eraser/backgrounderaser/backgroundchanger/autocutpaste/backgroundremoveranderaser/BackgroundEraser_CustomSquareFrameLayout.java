/*
 * A FrameLayout that, after normal measurement, sets its measured height to the same value as its
 * width.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BackgroundEraser_CustomSquareFrameLayout extends FrameLayout {
   public BackgroundEraser_CustomSquareFrameLayout(Context context) {
        super(context);
    }

   public BackgroundEraser_CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

   @Override
   public void onMeasure(int widthMeasureSpec ,int heightMeasureSpec){
       super.onMeasure(widthMeasureSpec,heightMeasureSpec);
       setMeasuredDimension(widthMeasureSpec,widthMeasureSpec);


   }

   @Override
   public void onSizeChanged(int w,int h, int oldw,int oldh){

       // The new width is passed as the height as well, so size-change handling sees a square.
       super.onSizeChanged(w, w, oldw, oldh);
   }
}
