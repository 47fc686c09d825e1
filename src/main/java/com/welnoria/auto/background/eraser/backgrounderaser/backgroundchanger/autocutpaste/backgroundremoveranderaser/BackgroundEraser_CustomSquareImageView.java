/*
 * An ImageView that runs normal measurement and then sets its measured height to the same value as
 * its width, so the view is laid out square.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundEraser_CustomSquareImageView extends ImageView {
   public BackgroundEraser_CustomSquareImageView(Context context) {
        super(context);
    }

   public BackgroundEraser_CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

   @Override
   public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
       super.onMeasure(widthMeasureSpec,heightMeasureSpec);
       setMeasuredDimension(widthMeasureSpec,widthMeasureSpec);


   }
}
