/*
 * Shows the image from the launching intent's data Uri in a crop view, scaled to the screen area
 * below a 50 dp title. When Done is tapped, a worker thread maps the crop rectangle back to the
 * source file's pixel coordinates, decodes the file again, crops it, writes a JPEG to a fixed file
 * under DCIM and sets that file's Uri as the activity result. Closing the progress dialog finishes
 * the activity. A Facebook Audience Network interstitial is loaded in onCreate and shown on Done
 * if it is ready.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.crop.BackgroundEraser_CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ExifUtils;
import unnamed.ImageUtils;

public class BackgroundEraser_CropActivity extends Activity {

    public BackgroundEraser_CropImageView cropImageView;
    public Bitmap sourceBitmap = null;

    public InterstitialAd interstitialAd;

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb1));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {

                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                // Ad impression logged callback
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public static void showInterstitial(BackgroundEraser_CropActivity activity) {
        activity.showInterstitialIfLoaded();
    }

    /**
     * Does nothing unless the ad has loaded and is not invalidated.
     */
    public final void showInterstitialIfLoaded() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            interstitialAd.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_crop);

        // Loading starts early so the ad may be ready by the time Done is tapped.
        loadInterstitialAd();

        Intent intent = getIntent();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int pxTitleHeight = ImageUtils.dpToPx(this, 50);
        int viewHeight = metrics.heightPixels - pxTitleHeight;
        int viewWidth = metrics.widthPixels;
        // The longer side of the available area is passed as the decode bound.
        int longestSide = viewWidth > viewHeight ? viewWidth : viewHeight;

        try {
            sourceBitmap = ImageUtils.getBitmapFromUri(intent.getData(), this, longestSide);
        } catch (IOException e) {
            e.printStackTrace();
            // finish() does not stop onCreate; sourceBitmap stays null and the error dialog branch
            // below runs.
            finish();
        }
        if (sourceBitmap == null) {
            int theme;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                theme = android.R.style.Theme_DeviceDefault_Dialog;
            } else {
                theme = android.R.style.Theme_Dialog;
            }
            AlertDialog dialog = new AlertDialog.Builder(this, theme)
                    .setTitle(getResources().getString(R.string.title_error))
                    .setMessage(getResources().getString(R.string.import_error)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new ErrorDialogClickListener(this)).create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
            finish();
        } else {
            // Both branches make the same resize call: the bitmap is resized when it is larger
            // than the area in either dimension or smaller in both, and it is left as is only when
            // it fits and matches the area on at least one side.
            if (sourceBitmap.getWidth() > viewWidth || sourceBitmap.getHeight() > viewHeight) {
                sourceBitmap = ImageUtils.resizeBitmap(sourceBitmap, viewWidth, viewHeight);
            } else if (sourceBitmap.getWidth() < viewWidth && sourceBitmap.getHeight() < viewHeight) {
                sourceBitmap = ImageUtils.resizeBitmap(sourceBitmap, viewWidth, viewHeight);
            }

            cropImageView = (BackgroundEraser_CropImageView) findViewById(R.id.cropimage);
            cropImageView.setFixedAspectRatio(false);
            cropImageView.setImageBitmap(sourceBitmap);
        }

        View doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new DoneClickListener());
    }

    /**
     * Maps the crop rectangle from the view's bitmap space to the source decoded at scaleFactor;
     * for example, a 4000x3000 file at scaleFactor 1 shown as an 800-wide bitmap gives scaleW 5,
     * so rect.left 100 becomes x1 500.
     */
    public void cropAndSave(float scaleFactor) {
        RectF rect = cropImageView.getActualCropRect();

        float width = cropImageView.getBitmapWidth();
        float height = cropImageView.getBitmapHeight();

        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;

        String path = ImageUtils.getPathFromUri(getIntent().getData(), this);
        Uri uri = Uri.parse("file://" + path);

        // outWidth and outHeight give the stored pixel size of the file.
        BitmapFactory.Options imageOptions = ImageUtils.getImageOptions(uri, this);

        int rotation = ExifUtils.getRotation(path);
        Log.i("texting", "Rotation " + rotation);
        Log.i("texting", rect.left + " " + rect.top + " and " + rect.right + " " + rect.bottom);

        float scaledWidth = imageOptions.outWidth * scaleFactor;
        float scaledHeight = imageOptions.outHeight * scaleFactor;
        float scaleW = scaledWidth / width;
        float scaleH = scaledHeight / height;

        x1 = (int) (rect.left * scaleW);
        x2 = (int) (rect.right * scaleW);
        y1 = (int) (rect.top * scaleH);
        y2 = (int) (rect.bottom * scaleH);

        if (rotation != 0) {
            // A 90 or 270 EXIF rotation swaps stored width and height relative to the upright
            // image, so a 4000x3000 file rotated 90 is mapped as 3000 wide.
            if (rotation == 90 || rotation == 270) {
                scaledWidth = imageOptions.outHeight * scaleFactor;
                scaledHeight = imageOptions.outWidth * scaleFactor;
                scaleW = scaledWidth / width;
                scaleH = scaledHeight / height;

                y1 = (int) (rect.top * scaleH);
                x2 = (int) (rect.right * scaleW);
                x1 = (int) (rect.left * scaleW);
                y2 = (int) (rect.bottom * scaleH);
            }
        }

        Log.i("texting", x1 + " " + y1 + " and " + x2 + " " + y2);
        Log.i("texting", width + " " + height + " and " + scaledWidth + " " + scaledHeight);


        // The larger scaled side is passed to getBitmapFromUri as the longest-side bound for
        // decoding.
        int size = (int) (scaledWidth <= scaledHeight ? scaledHeight : scaledWidth);
        decodeAndCrop(uri, new Rect(x1, y1, x2, y2), rotation, scaleFactor, size);
    }

    /**
     * Called on the worker thread, so the failure toast is posted to the UI thread; the file name
     * is fixed, so each crop overwrites the last one, and the bitmap is recycled after it is
     * written.
     */
    public final void saveBitmap(Bitmap bitmap) {
        File outPutDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser/.temp");
        if (!outPutDir.exists()) {
            if (!outPutDir.mkdirs()) {
                final CharSequence text = "Can't create directory to save image.";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                return;
            }
        }

        String filename = "croped_image.jpg";

        File outFile = new File(outPutDir.getPath() + File.separator + filename);
        try {
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            try (FileOutputStream outStream = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }
            bitmap.recycle();

            // Asks the media scanner to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));

            Intent data = new Intent();
            Uri uri = Uri.fromFile(outFile);
            data.setData(uri);

            // When this activity is embedded in a parent activity, the result is set on the
            // parent.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, data);

            } else {
                getParent().setResult(Activity.RESULT_OK, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The crop starts before the ad is shown, so the ad may appear over the progress
            // dialog.
            startCropTask();

            showInterstitial(BackgroundEraser_CropActivity.this);
        }
    }

    public void startCropTask() {
        // The dialog cannot be cancelled; CropRunnable dismisses it, and the dismiss listener then
        // finishes the activity.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.processing_image), true);
        progressDialog.setCancelable(false);
        Thread runner = new Thread(new CropRunnable(progressDialog));
        runner.start();

        progressDialog.setOnDismissListener(new FinishOnDismissListener());
    }


    /**
     * An IOException only logs, leaving no result. On OutOfMemoryError the whole cropAndSave runs
     * again with scaleFactor reduced by 0.1 (1, then 0.9, then 0.8), until the crop fits in memory
     * or another error stops it.
     */
    public void decodeAndCrop(Uri uri, Rect rect, int rotation, float scaleFactor, int size) {
        Bitmap bitmap;
        try {
            bitmap = ImageUtils.getBitmapFromUri(uri, this, size);
            // A rectangle outside the decoded bitmap makes createBitmap throw
            // IllegalArgumentException, which reaches the catch in CropRunnable.
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            saveBitmap(cropped);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            cropAndSave(scaleFactor - 0.1f);
        }
    }

    public class CropRunnable implements Runnable {

        public final ProgressDialog progressDialog;

        public CropRunnable(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {

            try {
                // The first try uses the full scale factor.
                cropAndSave(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success or after any caught Exception, so the dialog closes and the
            // activity finishes in both cases.
            progressDialog.dismiss();
        }
    }

    public class FinishOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    }

    /**
     * OK button of the import error dialog: closes the dialog and finishes the activity.
     */
    public class ErrorDialogClickListener implements DialogInterface.OnClickListener {
        public final Activity activity;

        public ErrorDialogClickListener(Activity activity) {
            this.activity = activity;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }

    }

}
