/*
 * Gives RandomStickerTask a second pass through the UI queue by posting it on mainLayout, carrying
 * the activity and fromMain.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

public class StickerPoster implements Runnable {
    public final AddBackgroundActivity activity;
    public final boolean fromMain;

    public StickerPoster(AddBackgroundActivity activity, boolean fromMain) {
        this.activity = activity;
        this.fromMain = fromMain;
    }

    @Override
    public void run() {
        activity.mainLayout.post(new RandomStickerTask(this));
    }
}
