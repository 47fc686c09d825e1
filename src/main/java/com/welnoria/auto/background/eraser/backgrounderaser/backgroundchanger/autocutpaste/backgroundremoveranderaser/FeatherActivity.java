/*
 * Softens the edges of the cut-out image made by EraserActivity and saves the result to DCIM.
 * onCreate decodes the source image from EraserActivity.importedUri and shows
 * EraserActivity.finalBitmap over a background tile. It also wires a seek bar whose release value
 * becomes a blur radius for featherInBackground, which calls buildFeatheredMask off the UI thread
 * and stores the output in the static resultBitmap. The save dialog sets the format and flags,
 * then saveImage runs savePngFile or saveJpgFile on a worker thread; these retry at smaller sizes.
 * A progress-dialog dismiss listener then routes to MainActivity, AddBackgroundActivity or an
 * error dialog, based on saved and isSaveRequested.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ImageTouchListener;
import unnamed.ImageUtils;

public class FeatherActivity extends Activity implements View.OnClickListener {

    /**
     * Size the background tile is decoded at: the full screen width, and the screen height less 47
     * dp, both set in onCreate.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Static, so it outlives this instance. It holds whatever image is on screen: either
     * EraserActivity.finalBitmap itself or a feathered or masked copy. The save methods replace it
     * with the full-size masked image.
     */
    public static Bitmap resultBitmap;
    /**
     * Image decoded from EraserActivity.importedUri. buildFeatheredMask replaces it with a copy
     * scaled to the size of the bitmap being feathered, and its pixels, not finalBitmap's, fill
     * the feathered output.
     */
    public Bitmap cutoutBitmap;
    public ImageView backgroundImage;
    public ImageView mainImage;
    public RelativeLayout mainLayout;
    public SeekBar blurSeekBar;
    /**
     * True when the save is for the user: success opens MainActivity and failure shows the
     * resolution error. False for the add-background choice, whose success opens
     * AddBackgroundActivity and whose failure shows nothing.
     */
    public boolean isSaveRequested = true;
    /**
     * Chooses savePngFile or saveJpgFile and the file extension; it is also sent to MainActivity
     * as showTbg.
     */
    public boolean usePngFormat = true;
    /**
     * Image stamped in the bottom-right corner of JPEG output after being scaled to fit; it starts
     * null.
     */
    public Bitmap overlayBitmap = null;
    /**
     * Set false at the start of each saveImage and true only after a file is written; the dismiss
     * listener reads it to pick the next screen.
     */
    public boolean saved = false;
    public String savedPath;
    public static File savedFile;
    /**
     * While true, a failed save is not retried at a smaller size; showSaveDialog sets it, and only
     * the add-background choice clears it.
     */
    public boolean isSaving;
    public boolean bgAdded;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_feather);
        this.backgroundImage = (ImageView) findViewById(R.id.tbg_img);
        this.mainImage = (ImageView) findViewById(R.id.main_img);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        try {
            // The size passed is the larger of the two dimensions EraserActivity records; on
            // failure cutoutBitmap stays null and only the trace is printed.
            cutoutBitmap = ImageUtils.getBitmapFromUri(EraserActivity.importedUri, this, EraserActivity.imageWidth > EraserActivity.imageHeight ? EraserActivity.imageWidth : EraserActivity.imageHeight);
            resultBitmap = EraserActivity.finalBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        viewWidth = displayMetrics.widthPixels;
        viewHeight = screenHeight - ImageUtils.dpToPx(this, 47);

        // tbg5 is the fallback for every index outside 1 to 4. For example, bgIndex 3 gives index
        // 2 and tbg2, while bgIndex 1 gives 0 and tbg5.
        int backgroundResId = R.drawable.tbg5;
        // bgIndex holds the tile the eraser's button shows next; the one on screen is before it.
        int backgroundIndex = EraserActivity.bgIndex - 1;

        if (backgroundIndex == 1) {
            backgroundResId = R.drawable.tbg1;
        } else if (backgroundIndex == 2) {
            backgroundResId = R.drawable.tbg2;
        } else if (backgroundIndex == 3) {
            backgroundResId = R.drawable.tbg3;
        } else if (backgroundIndex == 4) {
            backgroundResId = R.drawable.tbg4;
        }

        final int buildBackgroundResId = backgroundResId;

        // Posted so the images are set on the UI thread after onCreate returns. The tile is
        // decoded scaled to viewWidth by viewHeight, and the main image starts as the unfeathered
        // finalBitmap.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                getBackgroundImage(FeatherActivity.this).setImageBitmap(ImageUtils.decodeScaledResource(FeatherActivity.this, buildBackgroundResId, getViewWidth(FeatherActivity.this), getViewHeight(FeatherActivity.this)));
                getMainImage(FeatherActivity.this).setImageBitmap(resultBitmap);
            }
        });

        // Lets the user drag the cut-out over the background; the listener is attached to
        // mainImage only.
        ImageTouchListener imageTouch = new ImageTouchListener();
        imageTouch.setDragEnabled(true);
        this.mainImage.setOnTouchListener(imageTouch);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar);
        this.blurSeekBar.setProgress(0);
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() == 0) {
                    resultBitmap = EraserActivity.finalBitmap;
                    getMainImage(FeatherActivity.this).setImageBitmap(resultBitmap);
                } else {
                    featherInBackground(EraserActivity.finalBitmap, seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Static accessors for the fields and methods below, taking the activity as an argument; the
     * anonymous listeners and threads call them, and each setter returns the value it stored.
     */
    public static int getViewWidth(FeatherActivity activity) {
        return activity.viewWidth;
    }

    public static int getViewHeight(FeatherActivity activity) {
        return activity.viewHeight;
    }

    public static String getSavedPath(FeatherActivity activity) {
        return activity.savedPath;
    }

    public static String setSavedPath(FeatherActivity activity, String savedPath) {
        activity.savedPath = savedPath;
        return savedPath;
    }

    public static void savePngImage(FeatherActivity activity, File file, int imageSize) {
        activity.savePngFile(file, imageSize);
    }

    public static void saveJpgImage(FeatherActivity activity, File file, int imageSize) {
        activity.saveJpgFile(file, imageSize);
    }

    public static boolean isSaved(FeatherActivity activity) {
        return activity.saved;
    }

    public static Bitmap featherBitmap(FeatherActivity activity, Bitmap bmp, int radius) {
        return activity.buildFeatheredMask(bmp, radius);
    }

    public static ImageView getBackgroundImage(FeatherActivity activity) {
        return activity.backgroundImage;
    }

    public static ImageView getMainImage(FeatherActivity activity) {
        return activity.mainImage;
    }

    public static boolean isUsePngFormat(FeatherActivity activity) {
        return activity.usePngFormat;
    }

    public static boolean setUsePngFormat(FeatherActivity activity, boolean usePngFormat) {
        activity.usePngFormat = usePngFormat;
        return usePngFormat;
    }

    public static boolean setSaving(FeatherActivity activity, boolean isSaving) {
        activity.isSaving = isSaving;
        return isSaving;
    }

    public static boolean isSaveRequested(FeatherActivity activity) {
        return activity.isSaveRequested;
    }

    public static boolean setSaveRequested(FeatherActivity activity, boolean isSaveRequested) {
        activity.isSaveRequested = isSaveRequested;
        return isSaveRequested;
    }

    public static void startSave(FeatherActivity activity, int maxDimension) {
        activity.saveImage(maxDimension);
    }

    public static boolean setBgAdded(FeatherActivity activity, boolean bgAdded) {
        activity.bgAdded = bgAdded;
        return bgAdded;
    }

    /**
     * Recycles the static resultBitmap. Depending on the last action it may be the same object as
     * EraserActivity.finalBitmap, so that bitmap is recycled too.
     */
    @Override
    public void onDestroy() {
        if (cutoutBitmap != null) {
            cutoutBitmap.recycle();
            cutoutBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        // Nulling the static field matters because it outlives this instance; without it, a later
        // reader would get a recycled bitmap.
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the back and save buttons by view id; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.save_image_btn:
                showSaveDialog();
                break;
        }
    }

    /**
     * Builds two soft-edged alpha masks from bmp's transparency. The alpha channel is drawn with a
     * normal blur of the given radius, then shrinkBitmap gives a copy pulled in by radius on every
     * side and expandBitmap one pushed out by radius. The pair is returned as shrunk then
     * expanded, the order buildFeatheredMask indexes.
     */
    public Bitmap[] createFeatherPair(Bitmap bmp, int radius) {
        Bitmap alphaBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Bitmap alphaOnly = bmp.extractAlpha();
        Canvas alphaMaskCanvas = new Canvas();
        alphaMaskCanvas.setBitmap(alphaBmp);
        Paint blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        alphaMaskCanvas.drawBitmap(alphaOnly, 0.0f, 0.0f, blurPaint);
        Bitmap shrinkBmp = shrinkBitmap(alphaBmp, radius);
        Bitmap expandBmp = expandBitmap(alphaBmp, radius);

        return new Bitmap[]{shrinkBmp, expandBmp};
    }

    /**
     * Scales bmp down by 2*radius in each dimension and centres it, leaving a transparent border
     * of radius pixels. For a 500x400 bitmap and radius 10, the content is 480x380 drawn at
     * (10,10). Once 2*radius reaches the width or height, the scaled size is not positive and
     * createScaledBitmap throws, which buildFeatheredMask catches.
     */
    public Bitmap shrinkBitmap(Bitmap bmp, int radius) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth() - radius * 2, bmp.getHeight() - radius * 2, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(output);
        canvas.drawBitmap(scaled, radius, radius, null);
        return output;
    }

    /**
     * Scales bmp up by 2*radius and draws it at (-radius,-radius), so a radius-pixel margin is
     * cropped on each side. For 500x400 and radius 10, a 520x420 copy is drawn, pushing the edges
     * outward by about radius pixels.
     */
    public Bitmap expandBitmap(Bitmap bmp, int radius) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth() + radius * 2, bmp.getHeight() + radius * 2, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(output);
        canvas.drawBitmap(scaled, -radius, -radius, null);
        return output;
    }

    /**
     * Feathers in two SRC_IN passes. The first draws the expanded blurred alpha, then cutoutBitmap
     * with SRC_IN, keeping its pixels only under that mask and scaled by the mask's alpha. The
     * second does the same with the shrunk mask over the first result, so alpha fades inward from
     * the cut edge. The result has bmp's size and config; any exception or OutOfMemoryError
     * returns null.
     */
    public final Bitmap buildFeatheredMask(Bitmap bmp, int radius) {
        try {
            Bitmap mask = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

            // Matching bmp's size keeps the draws below aligned pixel for pixel at (0,0).
            cutoutBitmap = Bitmap.createScaledBitmap(cutoutBitmap, bmp.getWidth(), bmp.getHeight(), false);

            Bitmap[] featherPair = createFeatherPair(bmp, radius);

            Canvas maskCanvas = new Canvas();
            maskCanvas.setBitmap(mask);
            Paint maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskCanvas.drawBitmap(featherPair[1], 0.0f, 0.0f, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(cutoutBitmap, 0.0f, 0.0f, maskPaint);

            Bitmap feathered = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

            Canvas featherCanvas = new Canvas();
            featherCanvas.setBitmap(feathered);
            Paint featherPaint = new Paint();
            featherPaint.setAntiAlias(true);
            featherCanvas.drawBitmap(featherPair[0], 0.0f, 0.0f, featherPaint);
            featherPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            featherCanvas.drawBitmap(mask, 0.0f, 0.0f, featherPaint);

            featherPair[0].recycle();
            featherPair[1].recycle();

            return feathered;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs buildFeatheredMask on a new thread behind a non-cancelable progress dialog. The
     * one-element array carries the result out of the worker, since the anonymous classes can only
     * capture final references. The dismiss listener then publishes it as resultBitmap on the UI
     * thread, so the view is not touched from the worker; if feathering returned null, the image
     * view is cleared.
     */
    public void featherInBackground(final Bitmap bitmap, final int radius) {
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.processing_image), true);
        pd.setCancelable(false);

        final Bitmap[] results = new Bitmap[1];

        new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = featherBitmap(FeatherActivity.this, bitmap, radius);
                pd.dismiss();
            }
        }).start();

        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resultBitmap = results[0];
                getMainImage(FeatherActivity.this).setImageBitmap(resultBitmap);
            }
        });
    }


    /**
     * Writes the current image to DCIM/Background Eraser as Photo_ plus a millisecond timestamp,
     * with a .png or .jpg ending, on a worker thread. imageSize is passed on as the size argument
     * for decoding the source. When the dialog closes, on success the listener either toasts the
     * path and opens MainActivity with the path and format, or opens AddBackgroundActivity; on
     * failure it shows the resolution error only if isSaveRequested is true.
     */
    public final void saveImage(final int imageSize) {
        // Cleared first, so a result left from an earlier save cannot steer the dismiss listener.
        saved = false;

        final ProgressDialog pd = ProgressDialog.show(this, "",
                getString(isSaveRequested ? R.string.save_image_ : R.string.processing_image), true);
        pd.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Background Eraser");

                    if (!baseDir.exists()) {
                        // If the folder can't be made, the toast is posted to the UI thread and
                        // the method returns. The finally block still closes the dialog, and saved
                        // stays false.
                        if (!baseDir.mkdirs()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                    }

                    String date = String.valueOf(System.currentTimeMillis());
                    // savedPath and the static savedFile are written from the worker and later
                    // read by the dismiss listener.
                    savedPath = baseDir.getPath() + File.separator + "Photo_" + date + (isUsePngFormat(FeatherActivity.this) ? ".png" : ".jpg");
                    savedFile = new File(savedPath);
                    if (isUsePngFormat(FeatherActivity.this)) {
                        savePngImage(FeatherActivity.this, savedFile, imageSize);
                    } else {
                        saveJpgImage(FeatherActivity.this, savedFile, imageSize);
                    }
                    // The dialog is dismissed again after a one-second sleep. A failure before
                    // this point is followed by the dismiss in finally, so the dialog never stays open.
                    pd.dismiss();
                    Thread.sleep(1000);
                    pd.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    pd.dismiss();
                }
            }
        }).start();

        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isSaved(FeatherActivity.this)) {
                    if (isSaveRequested(FeatherActivity.this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + getSavedPath(FeatherActivity.this), Toast.LENGTH_SHORT).show();
                        Intent mainIntent = new Intent(FeatherActivity.this, MainActivity.class);
                        mainIntent.putExtra("path", getSavedPath(FeatherActivity.this));
                        mainIntent.putExtra("showTbg", isUsePngFormat(FeatherActivity.this));
                        startActivity(mainIntent);
                    } else {
                        Intent addBgIntent = new Intent(FeatherActivity.this, AddBackgroundActivity.class);
                        startActivity(addBgIntent);
                    }
                } else {
                    if (isSaveRequested(FeatherActivity.this)) {

                        // Picks the DeviceDefault dialog theme from Ice Cream Sandwich on, and the
                        // older Theme_Dialog below it.
                        final int theme;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            theme = android.R.style.Theme_DeviceDefault_Dialog;
                        } else {
                            theme = android.R.style.Theme_Dialog;
                        }
                        new AlertDialog.Builder(FeatherActivity.this, theme)
                                .setTitle(getResources().getString(R.string.resolution_error_title))
                                .setMessage(getResources().getString(R.string.rsolution_error_msg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    @TargetApi(Build.VERSION_CODES.M)
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create().show();
                    }
                }
            }
        });
    }

    /**
     * Builds a flat JPEG. It decodes the source at imageSize, scales resultBitmap to it and masks
     * the source with it through ImageUtils.applyMask, then draws the result on white with
     * overlayBitmap in the bottom-right corner. Any failure is logged, and the finally block
     * resets state and may retry at 90% of the size.
     */
    public final void saveJpgFile(File file, int imageSize) {
        Log.i("texting", "In saveJPGImage " + imageSize);
        Bitmap baseBitmap = null;
        try {
            baseBitmap = ImageUtils.getBitmapFromUri(EraserActivity.importedUri, this, imageSize);
            int baseWidth = baseBitmap.getWidth();
            int baseHeight = baseBitmap.getHeight();
            int watermarkWidth = overlayBitmap.getWidth();
            int watermarkHeight = overlayBitmap.getHeight();
            float wWidth = watermarkWidth;
            float wHeight = watermarkHeight;
            float wRatio = wWidth / wHeight;
            float wHeightRatio = wHeight / wWidth;
            // resultBitmap becomes the full-size masked copy; the finally block sets it back to
            // finalBitmap when the slider is at 0.
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
            resultBitmap = ImageUtils.applyMask(baseBitmap, resultBitmap);
            baseBitmap.recycle();
            // Keeps the overlay's aspect ratio while fitting it inside the image, checking width
            // first. A 400x100 overlay on a 300x600 image uses wHeightRatio 0.25 and becomes
            // 300x75. An overlay that is both wider and taller only gets the width fit.
            if (watermarkWidth > baseWidth) {
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap,
                        baseWidth, (int) (baseWidth * wHeightRatio), false);
            } else if (watermarkHeight > baseHeight) {
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap,
                        (int) (baseHeight * wRatio), baseHeight, false);
            }

            Bitmap temp = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
            Canvas canvas = new Canvas(temp);
            // White fill first, since JPEG stores no alpha; erased areas of the cut-out come out
            // white.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(resultBitmap, 0f, 0f, null);
            // Anchored at the bottom-right using the source's width and height, so the overlay's
            // lower-right corner meets the image's.
            canvas.drawBitmap(overlayBitmap, baseWidth - overlayBitmap.getWidth(), baseHeight - overlayBitmap.getHeight(), null);

            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            temp.recycle();
            overlayBitmap.recycle();

            saved = true;
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e.getMessage());
        } catch (Throwable e) {
            // other failures fall through to the retry below
            e.printStackTrace();
        } finally {
            try {
                Log.i("texting", "In Finally");
                if (baseBitmap != null)
                    baseBitmap.recycle();
                // With the slider at 0, resultBitmap goes back to finalBitmap, so a retry scales
                // the cut-out rather than the masked copy. Otherwise the feather is computed again
                // from finalBitmap at the slider's radius.
                if (blurSeekBar.getProgress() == 0) {
                    resultBitmap = EraserActivity.finalBitmap;
                } else {
                    buildFeatheredMask(EraserActivity.finalBitmap, blurSeekBar.getProgress());
                }
                // Retries with the size cap reduced to 90% until a write succeeds, isSaving is
                // set or the cap is down to 1. For example 1000, then 900, then 810. Each retry
                // is a nested call, so the cap bounds how deep repeated failures go.
                if (!isSaving && !saved && imageSize > 1) {
                    saveJpgFile(file, (int) (imageSize * 0.9f));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Same flow as saveJpgFile without the white fill or overlay, so the masked full-size image
     * keeps its transparency in the PNG. Failures and retries follow the same rules, with isSaving
     * and saved deciding whether the 90% retry runs.
     */
    public final void savePngFile(File file, int imageSize) {
        Log.i("texting", "In savePNGImage " + imageSize);
        Bitmap baseBitmap = null;
        try {
            baseBitmap = ImageUtils.getBitmapFromUri(EraserActivity.importedUri, this, imageSize);
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
            resultBitmap = ImageUtils.applyMask(baseBitmap, resultBitmap);
            baseBitmap.recycle();

            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            saved = true;
            // The media scanner broadcast makes the new file visible to gallery apps; it is sent
            // only after a successful write.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e.getMessage());
        } catch (Throwable e) {
            // other failures fall through to the retry below
            e.printStackTrace();
        } finally {
            try {
                Log.i("texting", "In Finally");
                if (baseBitmap != null)
                    baseBitmap.recycle();
                if (blurSeekBar.getProgress() == 0) {
                    resultBitmap = EraserActivity.finalBitmap;
                } else {
                    buildFeatheredMask(EraserActivity.finalBitmap, blurSeekBar.getProgress());
                }
                if (!isSaving && !saved && imageSize > 1) {
                    savePngFile(file, (int) (imageSize * 0.9f));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Opens the untitled save dialog. It first sets isSaving and isSaveRequested, which the
     * add-background choice then clears, so the two choices differ in retries and in where a
     * success leads.
     */
    public final void showSaveDialog() {
        isSaving = true;
        isSaveRequested = true;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bgeraser_layout_save);
        LinearLayout addBgLayout = (LinearLayout) dialog.findViewById(R.id.btn_add_bg);
        addBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setUsePngFormat(FeatherActivity.this, true);
                setSaving(FeatherActivity.this, false);
                setSaveRequested(FeatherActivity.this, false);
                try {
                    // Reads the source's bounds through ImageUtils.getImageOptions and uses the
                    // longer side, so this path asks for full resolution. A failure here is only
                    // logged and nothing is saved.
                    BitmapFactory.Options options = ImageUtils.getImageOptions(EraserActivity.importedUri,
                            FeatherActivity.this);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    int saveSize = imageWidth <= imageHeight ? imageHeight : imageWidth;
                    startSave(FeatherActivity.this, saveSize);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout savePngLayout = (LinearLayout) dialog.findViewById(R.id.btn_save_png);
        savePngLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapFactory.Options options = ImageUtils.getImageOptions(EraserActivity.importedUri,
                        getApplicationContext());
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                // The PNG choice caps at 60% of the longer side: a 4000x3000 source scales to
                // 2400x1800, giving 2400. It leaves isSaving true, so a failed write is not
                // retried at smaller sizes.
                final float scaleFactor = 0.6f;
                int scaledWidth = (int) (imageWidth * scaleFactor);
                int scaledHeight = (int) (imageHeight * scaleFactor);
                int saveSize = scaledWidth <= scaledHeight ? scaledHeight : scaledWidth;
                dialog.dismiss();
                startSave(FeatherActivity.this, saveSize);
                setBgAdded(FeatherActivity.this, false);

            }
        });

        dialog.show();
    }
}
