/*
 * Builds a picture from a background and movable overlays, then saves it as a PNG. The background
 * can be a preset drawable, a camera photo, a gallery pick or a solid color, and it sits in
 * canvasLayout and previewImage. Text views, stickers and cutout PNGs from the DCIM folder go into
 * textContainer. onCreate wires the views, computes screenWidth and canvasHeight to size every
 * background, and posts StickerPoster to choose the starting background and tab. Camera, gallery
 * and text-editor results return through onActivityResult by request code. Each touched overlay is
 * moved to the end of textContainer, where the delete button and double tap find it as the last
 * child.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CutoutAdapter;
import unnamed.ImageUtils;
import unnamed.MultiTouchListener;
import unnamed.StickerAdapter;
import unnamed.TextInfo;

public class AddBackgroundActivity extends Activity implements OnClickListener, MultiTouchListener.TouchCallbackListener {

    /**
     * Created by setupGestureDetector, the last step of onCreate, and attached only to text views
     * built in onActivityResult, so double-tap editing applies to text overlays alone.
     */
    public GestureDetector gestureDetector;
    public StickerAdapter stickerAdapter;
    public CutoutAdapter cutoutAdapter;
    public Button colorButton, cameraButton, galleryButton;
    public ImageView previewImage;
    public RelativeLayout canvasLayout, mainLayout;
    public RecyclerView stickerRecycler, cutoutRecycler;
    /**
     * activeTab is 0 for cutouts, 1 for backgrounds and 2 for stickers, matching the order of
     * tabViews.
     */
    public int screenWidth, canvasHeight, requestCodeText = 234, activeTab = 0, bgColor = Color.WHITE;
    public HorizontalScrollView bgScroll;
    public ImageButton deleteButton;
    public Animation slideUpAnim, zoomOutAnim, deleteAnim;
    public TextView noImageText;
    public Bitmap currentBitmap, tempBitmap;
    public Button btnPreset1, btnPreset2, btnPreset3, btnPreset4, btnPreset5,
            btnPreset6, btnPreset7, btnPreset8, btnPreset9, btnPreset10,
            btnPreset11, btnPreset12, btnPreset13, btnPreset14, btnPreset15,
            btnPreset16, btnPreset17, btnPreset18, btnPreset19, btnPreset20,
            btnPreset21, btnPreset22, btnPreset23, btnPreset24, btnPreset25,
            btnPreset26, btnPreset27, btnPreset28, btnPreset29;
    /**
     * Filled in onCreate with the three *_lay views in tab order; highlightSelectedTab compares
     * against their ids, so callers must pass a *_lay id, not the _rel or plain button id, for a
     * tab to light up.
     */
    public View[] tabViews = new View[3];
    /**
     * Set by a double tap and cleared whenever the text editor returns, whether confirmed or
     * cancelled; while true, the next text result rewrites the last child of textContainer instead
     * of adding a new view.
     */
    public boolean editingText = false;
    /**
     * Set together by captureCameraImage: the file is deleted in onDestroy, and the URI is where
     * the 9062 branch of onActivityResult reads the photo, since the camera writes to it rather
     * than returning the image.
     */
    public File cameraTempFile = null;
    public Uri cameraOutputUri;
    /**
     * Both ads are created and start loading in onCreate; the show methods check each one for null
     * and for load state before use.
     */
    public InterstitialAd firstInterstitial;
    public InterstitialAd secondInterstitial;
    /**
     * Static, so it outlives this instance; it holds the last captured composition until onDestroy
     * recycles it and sets it back to null.
     */
    public static Bitmap savedBitmap;

    //Icon pack
    public final int[] stickerIds = {
            R.drawable.st50,
            R.drawable.st51,
            R.drawable.st52,
            R.drawable.st53,
            R.drawable.st54,
            R.drawable.st55,
            R.drawable.st56,
            R.drawable.st57,
            R.drawable.st58,
            R.drawable.st59,
            R.drawable.st60,
            R.drawable.st61,
            R.drawable.st62,
            R.drawable.st63,
            R.drawable.st64,
            R.drawable.st80,
            R.drawable.st81,
            R.drawable.st82,
            R.drawable.st83,
            R.drawable.st84,
            R.drawable.st85,
            R.drawable.st86,
            R.drawable.st87,
            R.drawable.st88,
            R.drawable.st89,
            R.drawable.st90,
            R.drawable.st91,
            R.drawable.st65,
            R.drawable.st66,
            R.drawable.st67,
            R.drawable.st68,
            R.drawable.st69,
            R.drawable.st70,
            R.drawable.st71,
            R.drawable.st72,
            R.drawable.st73,
            R.drawable.st74,
            R.drawable.st75,
            R.drawable.st76,
            R.drawable.st77,
            R.drawable.st78,
            R.drawable.st79,
            R.drawable.st1,
            R.drawable.st2,
            R.drawable.st3,
            R.drawable.st4,
            R.drawable.st5,
            R.drawable.st6,
            R.drawable.st7,
            R.drawable.st8,
            R.drawable.st9,
            R.drawable.st10,
            R.drawable.st11,
            R.drawable.st12,
            R.drawable.st13,
            R.drawable.st14,
            R.drawable.st15,
            R.drawable.st16,
            R.drawable.st17,
            R.drawable.st18,
            R.drawable.st19,
            R.drawable.st20,
            R.drawable.st21,
            R.drawable.st22,
            R.drawable.st23,
            R.drawable.st24,
            R.drawable.st25,
            R.drawable.st26,
            R.drawable.st27,
            R.drawable.st28,
            R.drawable.st29,
            R.drawable.st30,
            R.drawable.st31,
            R.drawable.st32,
            R.drawable.st33,
            R.drawable.st34,
            R.drawable.st35,
            R.drawable.st36,
            R.drawable.st37,
            R.drawable.st38,
            R.drawable.st39,
            R.drawable.st40,
            R.drawable.st41,
            R.drawable.st42,
            R.drawable.st43,
            R.drawable.st44,
            R.drawable.st45,
            R.drawable.st46,
            R.drawable.st47,
            R.drawable.st48,
            R.drawable.st49,


    };
    /**
     * Folder under the external storage root that receives saved PNGs; the same name is passed to
     * the share screen as the foldername extra.
     */
    public String appFolderName = "Background Eraser";

    /**
     * Static results of the latest saveBitmap call, readable after this activity has started the
     * share screen.
     */
    public static Uri savedUri;
    public static File savedFile;

    ///////////////////////CLEAR TEXT BORDERS///////////////////////////////////////////////////////////
    public void clearBorders() {
        // Hides the selection border on every text overlay; stickers and cutouts are plain
        // ImageViews and the instanceof check skips them. Called before a capture so the borders
        // are not drawn into the saved image, and on each overlay or background touch before the
        // touched view is marked.
        for (int i = 0, count = textContainer.getChildCount(); i < count; i++) {
            View child = textContainer.getChildAt(i);
            if (child instanceof BackgroundEraser_AutofitTextRel)
                ((BackgroundEraser_AutofitTextRel) child).setBorderVisibility(false);
        }
    }
    ////////////SAVE BITMAP FUNCTION///////////////////////////////////////////////////////////////////////////

    public boolean saveBitmap(Bitmap svBitmap) {
        // Writes a PNG under the external storage root, registers it with MediaStore, then opens
        // the share screen. Returns false if any step throws, after telling the user.
        String file_pathExternalStorageDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // outPath ends with a slash; mkdirs' result is not checked, so a folder that cannot be
        // made shows up later as an exception from createNewFile, and the catch reports it.
        String outPath = file_pathExternalStorageDir
                + "/" + appFolderName + "/";
        try {
            File folder = new File(outPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Names have one-second resolution. Two saves within the same second get the same
            // name: createNewFile then returns false, and the stream writes over the earlier PNG.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss")
                    .format(new Date());
            savedFile = new File(outPath, timeStamp + ".png");
            savedFile.createNewFile();
            try (OutputStream outStream = new FileOutputStream(savedFile)) {
                // The quality argument of 100 has no effect for PNG, which is lossless; ARGB
                // transparency from the capture is kept.
                svBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            }

            // Adds the image to the media store, with the file name as both title and description,
            // so gallery apps can list it.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    savedFile.getAbsolutePath(), savedFile.getName(),
                    savedFile.getName());

            // savedUri changes only when the written file exists. On a first save with no file,
            // savedUri is still null, the toString call below throws, and the catch shows the save
            // error.
            if (savedFile.exists())
                savedUri = Uri.fromFile(savedFile);

            // The share screen gets the URI twice, as the intent data and as the uri string extra,
            // along with the folder name.
            Intent share = new Intent(AddBackgroundActivity.this,
                    BackgroundEraser_ShareActivity.class);
            share.setData(savedUri);
            share.putExtra("uri", savedUri.toString());
            share.putExtra("foldername", appFolderName);
            startActivity(share);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    ///////////////////////////SET BACKGROUND IMAGE//////////////////////////////////////////////////////////
    public final void setBackgroundImage(int resId) {
        try {
            // The decoded drawable is scaled to fit screenWidth by canvasHeight. If the result is
            // null, the layout update below is skipped and the previous background stays.
            currentBitmap = BitmapFactory.decodeResource(getResources(), resId);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, screenWidth, canvasHeight);

            if (currentBitmap != null) {
                previewImage.setImageBitmap(currentBitmap);
                // canvasLayout takes the bitmap's exact size and is centered, so
                // captureLayout(canvasLayout) on save starts from an image of that size.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        currentBitmap.getWidth(), currentBitmap.getHeight());
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                canvasLayout.setLayoutParams(imageParams);
                // Removes any solid color chosen with the color picker so it does not show around
                // or through the image.
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
            // On failure it retries once with b1; a failure on b1 itself stops there.
            if (resId != R.drawable.b1) setBackgroundImage(R.drawable.b1);
        }
    }


    public final void highlightSelectedTab(int selectedTabId) {
        // Gives crop_buttons1 to the tab whose id matches and crop_buttons to the others; an id
        // that matches none leaves all three unselected.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == selectedTabId) {
                tabViews[i].setBackgroundResource(R.drawable.crop_buttons1);
            } else {
                tabViews[i].setBackgroundResource(R.drawable.crop_buttons);
            }
        }
    }

    /**
     * textContainer holds every overlay: text views, stickers, imported cutouts and the starting
     * result image. Its last child counts as the current one, because onTouchCallback brings each
     * touched view to the end. resContainer is the panel that showOptionsPanel slides in, hosting
     * the three tab contents.
     */
    public RelativeLayout textContainer, resContainer;

    ///////////////////////////////SHOW INTERSTITIAL ADS///////////////////////////////////////////////

    public final void showFirstInterstitial() {
        // Returns quietly unless the ad has loaded; an invalidated ad is also skipped. Nothing
        // here reloads the ad, so once it is used or fails it is not replaced while this activity
        // lives.
        if (firstInterstitial == null || !firstInterstitial.isAdLoaded()) {
            return;
        }
        if (!firstInterstitial.isAdInvalidated()) {
            firstInterstitial.show();
        }
    }

    /**
     * Same checks as showFirstInterstitial, for the ad that follows a save.
     */
    public final void showSecondInterstitial() {
        if (secondInterstitial == null || !secondInterstitial.isAdLoaded()) {
            return;
        }
        if (!secondInterstitial.isAdInvalidated()) {
            secondInterstitial.show();
        }
    }


    ///////////ANIMATION FUNCTION/////////////////////////////////////////////////
    public final void showOptionsPanel() {
        // Visibility is set before slideUpAnim starts so the animation plays on a shown view;
        // nothing in this activity sets resContainer back to INVISIBLE.
        resContainer.setVisibility(View.VISIBLE);
        resContainer.startAnimation(slideUpAnim);
    }

    // Renders the layout into a bitmap
    public final Bitmap captureLayout(RelativeLayout layout) {
        try {
            // Draws the layout at its current size into an ARGB_8888 bitmap, so uncovered areas
            // stay transparent in the PNG. createBitmap throws IllegalArgumentException if the
            // layout has zero width or height, for example before its first layout pass.
            Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            layout.draw(new Canvas(bitmap));
            return ImageUtils.trimBitmap(bitmap);
        } finally {
            // Runs whether drawing succeeds or throws.
            layout.destroyDrawingCache();
        }
    }

////////////////MANAGE ACTIVITY RESULTS///////////////////////////////////////////

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed. A cancelled text edit falls to the else branch to
        // reset editingText; a cancelled camera or gallery request changes nothing.
        if (resultCode == RESULT_OK) {
            // 9072 is the gallery request from pickImageFromGallery. The picked image arrives in
            // data.getData(), is decoded against mainLayout's width, then scaled and laid out like
            // a preset background. A null decode is turned into an exception so it shares the
            // import-error toast.
            if (requestCode == 9072) {
                try {
                    currentBitmap = ImageUtils.getBitmapFromUri(data.getData(), this, mainLayout.getWidth());
                    if (currentBitmap == null) {
                        throw new Exception();
                    }
                    currentBitmap = ImageUtils.resizeBitmap(currentBitmap, screenWidth, canvasHeight);
                    previewImage.setImageBitmap(currentBitmap);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                            currentBitmap.getWidth(), currentBitmap.getHeight());
                    imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvasLayout.setLayoutParams(imageParams);
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == 9062) {
                try {
                    // 9062 is the camera request. The photo is read from cameraOutputUri, the
                    // EXTRA_OUTPUT target, rather than from data. Otherwise this matches the
                    // gallery branch, with an extra invalidate of canvasLayout.
                    currentBitmap = ImageUtils.getBitmapFromUri(cameraOutputUri, this, mainLayout.getWidth());
                    if (currentBitmap == null) {
                        throw new Exception();
                    }
                    currentBitmap = ImageUtils.resizeBitmap(currentBitmap, screenWidth, canvasHeight);
                    previewImage.setImageBitmap(currentBitmap);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                            currentBitmap.getWidth(), currentBitmap.getHeight());
                    imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvasLayout.setLayoutParams(imageParams);
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    canvasLayout.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }

            // Text editor result, under requestCodeText. Each field falls back to a default when
            // its key is missing: for example, a 200dp box, text alpha 100 and background alpha
            // 255.
            if (requestCode == requestCodeText) {
                Bundle bundle = data.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setX(bundle.getInt("X", 0));
                textInfo.setY(bundle.getInt("Y", 0));
                textInfo.setBoxWidth(bundle.getInt("wi", ImageUtils.dpToPx(this, 200)));
                textInfo.setBoxHeight(bundle.getInt("he", ImageUtils.dpToPx(this, 200)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontPath(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setTextShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setTextShadowProgress(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", 0));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation", 0));

                // A new text view gets a rotatable MultiTouchListener. The listener reports to
                // onTouchCallback and carries gestureDetector, which is what makes double-tap
                // editing reach this view later.
                if (!editingText) {
                    BackgroundEraser_AutofitTextRel textView = new BackgroundEraser_AutofitTextRel(this);
                    textContainer.addView(textView);
                    textView.setTextInfo(textInfo);
                    MultiTouchListener touchListener = new MultiTouchListener();
                    touchListener.setRotateEnabled(true);
                    touchListener.setOnTouchCallbackListener(this);
                    touchListener.setGestureDetector(gestureDetector);
                    textView.setOnTouchListener(touchListener);
                } else {
                    // While editing, the result replaces the TextInfo of the last child, the view
                    // that was double-tapped. Clearing the flag makes the next result add a new
                    // view again.
                    BackgroundEraser_AutofitTextRel textView = (BackgroundEraser_AutofitTextRel) textContainer.getChildAt(textContainer.getChildCount() - 1);
                    textView.setTextInfo(textInfo);
                    editingText = false;
                }
            }
        } else if (requestCode == requestCodeText) {
            // A cancelled or failed text edit must still clear the flag; otherwise the next new
            // text would overwrite the last overlay.
            editingText = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the three tab buttons, the text button and the delete button. Each tab answers
        // to three ids (plain, _rel and _lay), which all do the same thing.
        switch (v.getId()) {
            case R.id.btn_cutout_lay:
            case R.id.btn_cutout_rel:
            case R.id.btn_cutout:
                // Acts when the panel is hidden or another tab is active; tapping the tab already
                // showing does nothing. Example: with activeTab 1 and the panel visible, a cutout
                // tap switches to tab 0, and a second cutout tap is ignored.
                if (resContainer.getVisibility() == View.INVISIBLE || activeTab != 0) {
                    activeTab = 0;
                    highlightSelectedTab(R.id.btn_cutout_lay);
                    cutoutRecycler.setVisibility(View.VISIBLE);
                    bgScroll.setVisibility(View.INVISIBLE);
                    stickerRecycler.setVisibility(View.INVISIBLE);
                    // When no cutout files were found, a no-image message is shown instead of the
                    // empty list.
                    if (cutoutAdapter.getItemCount() == 0) {
                        noImageText.setVisibility(View.VISIBLE);
                    } else {
                        noImageText.setVisibility(View.INVISIBLE);
                    }
                    showOptionsPanel();
                }
                break;

            case R.id.btn_bg_rel:
            case R.id.btn_bg_lay:
            case R.id.btn_bg:
                if (resContainer.getVisibility() == View.INVISIBLE || activeTab != 1) {
                    activeTab = 1;
                    highlightSelectedTab(R.id.btn_bg_lay);
                    cutoutRecycler.setVisibility(View.INVISIBLE);
                    bgScroll.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.INVISIBLE);
                    noImageText.setVisibility(View.INVISIBLE);
                    showOptionsPanel();
                }
                break;

            case R.id.btn_sticker_rel:
            case R.id.btn_sticker_lay:
            case R.id.btn_sticker:
                if (resContainer.getVisibility() == View.INVISIBLE || activeTab != 2) {
                    activeTab = 2;
                    highlightSelectedTab(R.id.btn_sticker_lay);
                    cutoutRecycler.setVisibility(View.INVISIBLE);
                    bgScroll.setVisibility(View.INVISIBLE);
                    stickerRecycler.setVisibility(View.VISIBLE);
                    noImageText.setVisibility(View.INVISIBLE);
                    showOptionsPanel();
                }
                break;

            case R.id.btn_text_lay:
            case R.id.btn_text_rel:
            case R.id.btn_text:
                // The delete button is hidden because the new text will not be the touched
                // overlay. The editor opens before the ad is tried, so a missing ad does not delay
                // it.
                deleteButton.setVisibility(View.INVISIBLE);
                openTextEditor();
                showFirstInterstitial();
                break;

            case R.id.btn_delete:
                deleteButton.setVisibility(View.INVISIBLE);
                // Targets the last child of textContainer, the overlay most recently touched. The
                // view is removed only in onAnimationEnd, so the shrink animation plays on it
                // first.
                final View child = textContainer.getChildAt(textContainer.getChildCount() - 1);
                child.startAnimation(deleteAnim);
                deleteAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        textContainer.removeView(child);
                    }
                });
                break;
        }
    }

    ////////////////ON CREATE EVENT/////////////////////////////////////

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_add_background);


        // Load the interstitial ads
        loadFirstInterstitial();
        // Both ads start loading before any view work, giving them the whole setup time to become
        // ready.
        loadSecondInterstitial();


        // Load animations
        slideUpAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up1);
        AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down1);
        zoomOutAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_zoom_out);
        deleteAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_zoom_in);
        AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_anim1);


        // Initialize layouts
        resContainer = (RelativeLayout) findViewById(R.id.res_container);
        textContainer = (RelativeLayout) findViewById(R.id.txt_sticker_rel);
        canvasLayout = (RelativeLayout) findViewById(R.id.rel);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        // Initialize buttons
        colorButton = (Button) findViewById(R.id.colorback);
        cameraButton = (Button) findViewById(R.id.cam1);
        galleryButton = (Button) findViewById(R.id.gal1);
        previewImage = (ImageView) findViewById(R.id.image);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        noImageText = (TextView) findViewById(R.id.txt_no_image);

        btnPreset1 = (Button) findViewById(R.id.b1);
        btnPreset2 = (Button) findViewById(R.id.b2);
        btnPreset3 = (Button) findViewById(R.id.b3);
        btnPreset4 = (Button) findViewById(R.id.b4);
        btnPreset5 = (Button) findViewById(R.id.b5);
        btnPreset6 = (Button) findViewById(R.id.b6);
        btnPreset7 = (Button) findViewById(R.id.b7);
        btnPreset8 = (Button) findViewById(R.id.b8);
        btnPreset9 = (Button) findViewById(R.id.b9);
        btnPreset10 = (Button) findViewById(R.id.b10);
        btnPreset11 = (Button) findViewById(R.id.b11);
        btnPreset12 = (Button) findViewById(R.id.b12);
        btnPreset13 = (Button) findViewById(R.id.b13);
        btnPreset14 = (Button) findViewById(R.id.b14);
        btnPreset15 = (Button) findViewById(R.id.b15);
        btnPreset16 = (Button) findViewById(R.id.b16);
        btnPreset17 = (Button) findViewById(R.id.b17);
        btnPreset18 = (Button) findViewById(R.id.b18);
        btnPreset19 = (Button) findViewById(R.id.b19);
        btnPreset20 = (Button) findViewById(R.id.b20);
        btnPreset21 = (Button) findViewById(R.id.b21);
        btnPreset22 = (Button) findViewById(R.id.b22);
        btnPreset23 = (Button) findViewById(R.id.b23);
        btnPreset24 = (Button) findViewById(R.id.b24);
        btnPreset25 = (Button) findViewById(R.id.b25);
        btnPreset26 = (Button) findViewById(R.id.b26);
        btnPreset27 = (Button) findViewById(R.id.b27);
        btnPreset28 = (Button) findViewById(R.id.b28);
        btnPreset29 = (Button) findViewById(R.id.b29);

        tabViews[0] = findViewById(R.id.btn_cutout_lay);
        tabViews[1] = findViewById(R.id.btn_bg_lay);
        tabViews[2] = findViewById(R.id.btn_sticker_lay);

        // Touching the background clears the selection by hiding text borders and the delete
        // button. Returning false leaves the event to any other handling.
        previewImage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                clearBorders();
                deleteButton.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        bgScroll = (HorizontalScrollView) findViewById(R.id.bg_container_lay);


        // Sticker adapter
        stickerRecycler = findViewById(R.id.sticker_recyclerview);
        stickerRecycler.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(horizontalLayoutManager);

        // Set up adapter
        stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerRecycler.setAdapter(stickerAdapter);

// Handle item click
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int stickerResId) {
                addSticker(stickerResId);
            }
        });


        // Cutout Adapter
        cutoutRecycler = findViewById(R.id.cutout_recyclerview);
        cutoutRecycler.setHasFixedSize(true);
        LinearLayoutManager cutoutLayoutManager = new LinearLayoutManager(this);
        cutoutLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cutoutRecycler.setLayoutManager(cutoutLayoutManager);

        // Load image URIs
        List<Uri> cutoutImages = loadCutoutImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());

        // Initialize adapter
        cutoutAdapter = new CutoutAdapter(this, cutoutImages);
        cutoutRecycler.setAdapter(cutoutAdapter);

        // Handle item click
        cutoutAdapter.setOnItemClickListener(new CutoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Uri imageUri) {
                // A tapped cutout is loaded through importImage, which decodes it off the UI
                // thread.
                importImage(imageUri);
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int deviceHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // canvasHeight is the display height minus 47dp. For example, with dpToPx returning 141, a
        // 1920-pixel-high display gives 1779. Every background bitmap is scaled against
        // screenWidth and this height.
        canvasHeight = deviceHeight - ImageUtils.dpToPx(this, 47);
        boolean fromMain = getIntent().getBooleanExtra("fromMain", false);
        // The starting background and tab are set through StickerPoster, which runs from
        // canvasLayout's message queue after onCreate returns rather than during it. fromMain
        // decides which path RandomStickerTask takes.
        canvasLayout.post(new StickerPoster(this, fromMain));
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bgColor seeds the picker and keeps the last chosen color. On OK the canvas is
                // stretched to fill its parent and the background image is cleared, so the color
                // alone forms the background until another image is set.
                new AmbilWarnaDialog(AddBackgroundActivity.this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        canvasLayout.setBackgroundColor(color);
                        bgColor = color;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        canvasLayout.setLayoutParams(params);
                        previewImage.setImageBitmap(null);
                    }

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
            }
        });

        cameraButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                captureCameraImage();
            }
        });

        galleryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pickImageFromGallery();
            }
        });


        // Preset button N loads drawable bN, from b1 through b29; setBackgroundImage falls back to
        // b1 if a load fails.
        btnPreset1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b1);
            }
        });

        btnPreset2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b2);
            }
        });

        btnPreset3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b3);
            }
        });

        btnPreset4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b4);
            }
        });

        btnPreset5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b5);
            }
        });

        btnPreset6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b6);
            }
        });

        btnPreset7.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b7);
            }
        });

        btnPreset8.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b8);
            }
        });

        btnPreset9.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b9);
            }
        });

        btnPreset10.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b10);
            }
        });

        btnPreset11.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b11);
            }
        });

        btnPreset12.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b12);
            }
        });

        btnPreset13.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b13);
            }
        });

        btnPreset14.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b14);
            }
        });

        btnPreset15.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b15);
            }
        });

        btnPreset16.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b16);
            }
        });

        btnPreset17.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b17);
            }
        });

        btnPreset18.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b18);
            }
        });

        btnPreset19.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b19);
            }
        });

        btnPreset20.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b20);
            }
        });

        btnPreset21.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b21);
            }
        });

        btnPreset22.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b22);
            }
        });

        btnPreset23.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b23);
            }
        });

        btnPreset24.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b24);
            }
        });

        btnPreset25.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b25);
            }
        });

        btnPreset26.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b26);
            }
        });

        btnPreset27.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b27);
            }
        });

        btnPreset28.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b28);
            }
        });

        btnPreset29.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b29);
            }
        });


        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; onDestroy then frees the bitmaps and the camera temp
                // file.
                finish();
            }
        });


        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Deselects everything before the capture so text borders are not drawn into the
                // saved image.
                deleteButton.setVisibility(View.INVISIBLE);
                clearBorders();
                // The capture is kept in the static savedBitmap; saveBitmap tells the user of a
                // failure itself, so its return value is not checked here.
                savedBitmap = captureLayout(canvasLayout);
                saveBitmap(savedBitmap);
                // The ad is tried only after saveBitmap has already started the share screen.
                showSecondInterstitial();

            }
        });

        // Must run before any text view is built, since onActivityResult hands this detector to
        // each new text overlay.
        setupGestureDetector();
    }

    //////////////LOAD INTERSTITIAL ADS///////////////////////////////////////////////////////////
    public void loadFirstInterstitial() {
        // The ad placement id comes from a string resource; load errors are ignored.
        firstInterstitial = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb5));
        // Every callback is empty: readiness is read later through isAdLoaded in
        // showFirstInterstitial, not signalled from onAdLoaded.
        InterstitialAdListener listener = new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {

            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        };
        firstInterstitial.loadAd(firstInterstitial.buildLoadAdConfig().withAdListener(listener).build());
    }

    public void loadSecondInterstitial() {
        // Same pattern as loadFirstInterstitial, using the interstitial_fb4 placement string; this
        // ad is shown after saving.
        secondInterstitial = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb4));
        InterstitialAdListener listener = new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {

            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        };
        secondInterstitial.loadAd(secondInterstitial.buildLoadAdConfig().withAdListener(listener).build());
    }


    public void onResume() {
        super.onResume();

    }

    public void onDestroy() {
        // Recycles each held bitmap and drops the reference. The static savedBitmap is cleared
        // too, so it does not outlive this activity. The camera temp file is deleted, but its
        // .temp folder is left in place.
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (cameraTempFile != null && cameraTempFile.exists()) {
            cameraTempFile.delete();
        }
        super.onDestroy();
    }
        /////////////////////////TOUCH CALLBACK FUNCTION /////////////////////////////////////////

    @Override
    public void onTouchCallback(View v) {
        // bringToFront moves the touched view to the end of textContainer's children; the delete
        // button and double tap rely on that to find it as the last child. Text views hide the
        // delete button. Other overlays show it, and the zoom animation plays only when the button
        // was hidden, so repeated touches do not replay it.
        clearBorders();
        v.bringToFront();

        if (v instanceof BackgroundEraser_AutofitTextRel) {
            deleteButton.setVisibility(View.INVISIBLE);
        } else if (deleteButton.getVisibility() != View.VISIBLE) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.startAnimation(zoomOutAnim);
        }
    }

    @Override
    public void onTouchUpCallback(View v) {
    }

    ///////CUTOUT IMPORT PREVIEW METHOD/////////////////////////////////////////////////////////////
    public final void importImage(final Uri imageUri) {
        // The dialog cannot be cancelled, so only the worker's dismiss calls close it, and closing
        // it is what adds the image.
        final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.importing_image), true);
        progress.setCancelable(false);
        // A one-slot array lets the worker thread hand the bitmap to the dismiss listener, since
        // the anonymous classes can capture only final locals.
        final Bitmap[] bitmapHolder = new Bitmap[1];

        // Run bitmap load on background thread
        Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Load bitmap from Uri
                try {
                    // Decoded against screenWidth off the UI thread. Dialog.dismiss called from
                    // another thread posts to the dialog's handler, so the listener below runs on
                    // the UI thread.
                    bitmapHolder[0] = ImageUtils.getBitmapFromUri(imageUri, AddBackgroundActivity.this, screenWidth);
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                    progress.dismiss();
                }

                progress.dismiss();
            }
        });

        bgThread.start();

        // The listener is set after the thread starts. A dismissal posted from the worker cannot
        // be handled before this method returns on the UI thread, so the listener is always in
        // place when the dismissal runs.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // A null bitmap (failed decode) adds nothing and shows the import error.
                if (bitmapHolder[0] != null) {
                    // Create ImageView on UI thread
                    ImageView imageView = new ImageView(AddBackgroundActivity.this);
                    imageView.setImageBitmap(bitmapHolder[0]);

                    // Setup touch handler
                    MultiTouchListener touchHandler = new MultiTouchListener();
                    touchHandler.setRotateEnabled(true);
                    // Minimum scale is 0.1 for imported cutouts, against 0.0 for stickers. Touches
                    // report to onTouchCallback so the delete button can target the cutout.
                    touchHandler.setMinimumScale(0.1f);
                    touchHandler.setOnTouchCallbackListener(AddBackgroundActivity.this);
                    touchHandler.setTranslateEnabled(true);
                    imageView.setOnTouchListener(touchHandler);

                    // Setup layout params
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageView.setLayoutParams(params);

                    // Add to container and animate
                    textContainer.addView(imageView);
                    imageView.startAnimation(zoomOutAnim);
                } else {
                    Toast.makeText(AddBackgroundActivity.this, getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    ///////////////////////ADD STICKER METHOD///////////////////////////////////////////////
    public final void addSticker(int resId) {
        // Each sticker gets a fixed 100dp square, centered, with rotation and translation enabled.
        // The touch callback is what lets the delete button remove it later.
        ImageView stickerView = new ImageView(this);
        stickerView.setImageResource(resId);

        MultiTouchListener touchHandler = new MultiTouchListener();
        touchHandler.setRotateEnabled(true);
        touchHandler.setMinimumScale(0.0f);
        touchHandler.setOnTouchCallbackListener(this);
        touchHandler.setTranslateEnabled(true);
        stickerView.setOnTouchListener(touchHandler);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ImageUtils.dpToPx(this, 100), ImageUtils.dpToPx(this, 100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        stickerView.setLayoutParams(params);

        textContainer.addView(stickerView);
        stickerView.startAnimation(zoomOutAnim);
    }
    ////////////////////////OPEN TEXT EDITOR METHOD/////////////////////////////////////////////////
    public final void openTextEditor() {
        Intent intent = new Intent(this, BackgroundEraser_TextActivity.class);
        Bundle bundle = new Bundle();
        // Centers a 200dp box: X is half the container width minus 100dp. Example: width 1080 and
        // dpToPx(100) returning 300 give X = 240; Y is found the same way from the height.
        bundle.putInt("X", textContainer.getWidth() / 2 - ImageUtils.dpToPx(this, 100));
        bundle.putInt("Y", textContainer.getHeight() / 2 - ImageUtils.dpToPx(this, 100));
        bundle.putInt("wi", ImageUtils.dpToPx(this, 200));
        bundle.putInt("he", ImageUtils.dpToPx(this, 200));
        bundle.putString("text", "");
        bundle.putString("fontName", "");
        bundle.putInt("tColor", Color.WHITE);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 5);
        bundle.putInt("bgDrawable", 0);
        bundle.putInt("bgColor", 0);
        bundle.putInt("bgAlpha", 255);
        bundle.putFloat("rotation", 0);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCodeText);
    }
    ///////////////////////TEXT GESTURE DETECTOR///////////////////////////////////////////////

    public final void setupGestureDetector() {
        // Only the double tap does work. It reopens the editor on the last child of textContainer,
        // the text view just touched, seeded with that view's current TextInfo so the edit starts
        // from what is on screen. editingText is set first so the result replaces that view's
        // content instead of adding one.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                editingText = true;
                BackgroundEraser_AutofitTextRel textView = (BackgroundEraser_AutofitTextRel) textContainer.getChildAt(textContainer.getChildCount() - 1);
                TextInfo textInfo = textView.getTextInfo();
                Intent intent = new Intent(AddBackgroundActivity.this, BackgroundEraser_TextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("X", (int) textInfo.getX());
                bundle.putInt("Y", (int) textInfo.getY());
                bundle.putInt("wi", textInfo.getBoxWidth());
                bundle.putInt("he", textInfo.getBoxHeight());
                bundle.putString("text", textInfo.getText());
                bundle.putString("fontName", textInfo.getFontPath());
                bundle.putInt("tColor", textInfo.getTextColor());
                bundle.putInt("tAlpha", textInfo.getTextAlpha());
                bundle.putInt("shadowColor", textInfo.getTextShadowColor());
                bundle.putInt("shadowProg", textInfo.getTextShadowProgress());
                bundle.putString("bgDrawable", textInfo.getBgDrawable());
                bundle.putInt("bgColor", textInfo.getBgColor());
                bundle.putInt("bgAlpha", textInfo.getBgAlpha());
                bundle.putFloat("rotation", textInfo.getRotation());
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCodeText);
                return true;
            }

            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });
    }

    public final List<Uri> loadCutoutImages(String dcimPath) {
        // Keyed by last-modified time, so two PNGs with the same timestamp collapse into one
        // entry, the later in listFiles order.
        Map<Long, Uri> imageMap = new HashMap<>();
        File directory = new File(dcimPath, "/Background Eraser");

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Subfolders, such as the camera's .temp folder, are skipped. Names must end
                    // in png or PNG, so a mixed-case ending like Png is left out.
                    if (!file.isDirectory() &&
                            (file.getAbsolutePath().endsWith("png") || file.getAbsolutePath().endsWith("PNG"))) {
                        imageMap.put(file.lastModified(), Uri.fromFile(file));
                    }
                }
            }
        }

        // A missing folder, a null listFiles result and a folder with no matching files all end
        // here with an empty list.
        if (imageMap.size() == 0) {
            return new ArrayList<>();
        }

        // Keys are sorted ascending and read backwards, giving newest first. Example: times 100,
        // 300, 200 sort to 100, 200, 300 and come out as 300, 200, 100.
        List<Long> sortedKeys = new ArrayList<>(imageMap.keySet());
        Collections.sort(sortedKeys);
        int size = sortedKeys.size();

        List<Uri> sortedImages = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            sortedImages.add(imageMap.get(sortedKeys.get(i)));
        }
        return sortedImages;
    }



    /////CAMERA METHODS///////////////////////////////////////////////////////////
    public final void captureCameraImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to a fixed temp1.jpg in DCIM/Background Eraser/.temp, so each capture
        // overwrites the last one.
        cameraTempFile = new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Background Eraser/.temp"), "temp1.jpg");

        // Create temp file if it doesn't exist
        try {
            // Parent folders are made first so createNewFile has somewhere to write. An
            // IOException here is only logged, and the camera is still started.
            cameraTempFile.getParentFile().mkdirs();
            cameraTempFile.createNewFile();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (cameraTempFile != null) {
            cameraOutputUri = Uri.fromFile(cameraTempFile);
            // The photo goes to this file instead of being returned in the result.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
            startActivityForResult(cameraIntent, 9062);
        }
    }


    /////GALLERY METHODS///////////////////////////////////////////////////////////
    public final void pickImageFromGallery() {
        Intent galleryIntent = new Intent();
        // ACTION_PICK for any image type, wrapped in a chooser; the pick comes back to
        // onActivityResult under request code 9072.
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(
                Intent.createChooser(
                        galleryIntent,
                        getString(R.string.select_picture)
                ),
                9072
        );
    }
}
