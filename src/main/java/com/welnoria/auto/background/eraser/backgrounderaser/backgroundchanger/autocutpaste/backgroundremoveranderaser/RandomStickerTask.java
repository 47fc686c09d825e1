/*
 * Sets up the editor's starting state on the UI thread once StickerPoster queues it. It loads a
 * random preset background through the activity, then opens the cutout tab when fromMain is set.
 * Otherwise it opens the background tab and places FeatherActivity.resultBitmap on textContainer
 * as a full-size, movable overlay.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.MultiTouchListener;

public class RandomStickerTask implements Runnable {
    public final StickerPoster poster;

    public RandomStickerTask(StickerPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        Resources res = poster.activity.getResources();
        // Math.random in [0,1) times 25, cast to int, plus 1 gives 1 to 25. For example, 0.5 gives
        // 12 + 1, so drawable b13; b26 to b29 are never chosen here.
        int randomIndex = (int) (Math.random() * 25) + 1;
        int resourceId = res.getIdentifier("b" + randomIndex, "drawable", poster.activity.getPackageName());
        poster.activity.setBackgroundImage(resourceId);

        if (poster.fromMain) {
            poster.activity.findViewById(R.id.btn_cutout).performClick();
        } else {
            poster.activity.findViewById(R.id.btn_bg).performClick();
            ImageView imageView = new ImageView(poster.activity);

            // The overlay fills its parent and reports touches to the activity like the other
            // overlays, so it can be selected and deleted.
            imageView.setImageBitmap(FeatherActivity.resultBitmap);

            MultiTouchListener touchHandler = new MultiTouchListener();
            touchHandler.setRotateEnabled(true);
            touchHandler.setMinimumScale(0.1f);
            touchHandler.setOnTouchCallbackListener(poster.activity);
            touchHandler.setTranslateEnabled(true);

            imageView.setOnTouchListener(touchHandler);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(params);

            poster.activity.textContainer.addView(imageView);
            imageView.startAnimation(poster.activity.zoomOutAnim);
        }
    }
}
