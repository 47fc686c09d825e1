/*
 * Lets the user cut a subject out of a picked image and passes the result on. onCreate measures
 * the screen and, one second later, PreviewLoader sets a backdrop and calls importImage.
 * ImportTask then decodes the intent's URI on a worker thread, fits it to the screen and wraps it
 * in a transparent 42 dp margin. When its progress dialog is dismissed, the activity either
 * finishes or builds the drawing view. From then on, onClick routes tool buttons through
 * selectTool into drawing-view modes, and undo and redo hop from worker threads back to the UI
 * thread. Saving strips the margin, restores the fitted size and stores the masked result in the
 * static finalBitmap for FeatherActivity to read.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;

import unnamed.ImageUtils;
import unnamed.ZoomTouchListener;

public class EraserActivity extends Activity implements OnClickListener {

	/**
	 * Result handed to FeatherActivity through this static field. It is set on save and recycled
	 * and cleared in onDestroy.
	 */
	public static Bitmap finalBitmap = null;

	/**
	 * Parallel arrays indexed auto, erase, restore, lasso, zoom. selectTool walks both with the
	 * same index, so slot i must name the same tool in each.
	 */
	public View[] controlLayers = new View[5];
	public View[] controlLayers1 = new View[5];
	/**
	 * Holds the decoded image, then the padded and refitted version from ImportTask, which is what
	 * the drawing view receives.
	 */
	public Bitmap importedBitmap = null;

	/**
	 * Mutable copy of the fitted image without padding. It is drawn by buildPreview and used as
	 * the mask source on save.
	 */
	public Bitmap previewBitmap;
	/**
	 * screenHeight is reduced by 120 dp in onCreate, so both values describe the area the image is
	 * fitted into.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Written on the ImportTask thread and read in the progress dialog's dismiss listener on the
	 * UI thread.
	 */
	public boolean importFailed = false;

	public RelativeLayout seekContainer;
	public RelativeLayout offsetSeekbarLay;
	public RelativeLayout mainRel;
	public SeekBar radiusSeekBar;
	public SeekBar thresholdSeekBar;
	public SeekBar offsetSeekBar;
	public SeekBar offsetSeekBar1;
	public SeekBar offsetSeekBar2;

	public LinearLayout thresholdLay;
	public LinearLayout offsetLay;
	public LinearLayout lassoCutLay;
	public RelativeLayout insideCutLay;
	public RelativeLayout outsideCutLay;

	public ImageButton undoBtn;
	public ImageButton redoBtn;
	public ImageButton autoBtn;
	public ImageButton eraseBtn;
	public ImageButton restoreBtn;
	public ImageButton lassoBtn;
	public ImageButton zoomBtn;
	public ImageButton backBtn;
	public ImageButton saveBtn;
	public ImageView bgButton;
	public ImageView tbgImg;
	/**
	 * Number of the backdrop that the next changeBackground call shows. It cycles 1 to 5 and is
	 * reset to 1 in onCreate.
	 */
	public static int bgIndex = 1;

	public static Uri importedUri;

	public InterstitialAd interstitialAd;
	public InterstitialAd interstitialAd2;

	public TextView undoText;
	public TextView redoText;

	public BackgroundEraser_DrawingView drawingView;
	public ImageView previewImage;
	/**
	 * Fitted image size before the margin is added. The save path uses these to crop and rescale
	 * the output back to this size.
	 */
	public static int imageWidth;
	public static int imageHeight;

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder;
		// The Material alert theme is only requested on API 21 and up; older devices get the
		// default dialog look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("Unsaved Work")
				.setMessage("Do You Want to Close?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// continue with Close Button ...
								finish();

							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// close dialog
								dialog.dismiss();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void onClick(View v) {
		// The drawing view only exists once an import succeeds. Until then every button except
		// back shows a warning toast instead of acting.
		if (drawingView != null || v.getId() == R.id.btn_back) {
			switch (v.getId()) {
			// Each tool answers to three ids (the button and two surrounding layouts), and all
			// three run the same branch.
			case R.id.auto_btn:
			case R.id.auto_btn_lay1:
			case R.id.auto_btn_rel:
				selectTool(R.id.auto_btn_lay);
				drawingView.setTouchEnabled(true);
				// Drops any zoom touch listener left on the container so that touches reach the
				// drawing view again.
				mainRel.setOnTouchListener(null);
				drawingView.setMode(drawingView.MODE_MAGIC_WAND);
				drawingView.invalidate();
				break;
			case R.id.zoom_btn:
			case R.id.zoom_btn_lay1:
			case R.id.zoom_btn_rel:
				// Zoom hands touches to a pinch listener on the container and stops the drawing
				// view from reacting to them.
				drawingView.setTouchEnabled(false);
				ZoomTouchListener touchListener = new ZoomTouchListener();
				mainRel.setOnTouchListener(touchListener);
				selectTool(R.id.zoom_btn_lay);
				drawingView.setMode(drawingView.MODE_NONE);
				drawingView.invalidate();
				break;
			case R.id.restore_btn:
			case R.id.restore_btn_lay1:
			case R.id.restore_btn_rel:
				selectTool(R.id.restore_btn_lay);
				drawingView.setTouchEnabled(true);
				mainRel.setOnTouchListener(null);
				drawingView.setMode(drawingView.MODE_RESTORE);
				drawingView.invalidate();
				break;
			case R.id.lasso_btn:
			case R.id.lasso_btn_lay1:
			case R.id.lasso_btn_rel:
				offsetSeekbarLay.setVisibility(View.VISIBLE);
				selectTool(R.id.lasso_btn_lay);
				drawingView.setTouchEnabled(true);
				mainRel.setOnTouchListener(null);
				drawingView.setMode(drawingView.MODE_LASSO);
				drawingView.invalidate();
				break;
			case R.id.inside_cut_lay:
				offsetSeekbarLay.setVisibility(View.VISIBLE);
				// true and false select the two lasso cut variants. The cut buttons' animations
				// are then cleared.
				drawingView.finishLasso(true);
				insideCutLay.clearAnimation();
				outsideCutLay.clearAnimation();
				break;
			case R.id.outside_cut_lay:
				offsetSeekbarLay.setVisibility(View.VISIBLE);
				drawingView.finishLasso(false);
				insideCutLay.clearAnimation();
				outsideCutLay.clearAnimation();
				break;
			case R.id.erase_btn:
			case R.id.erase_btn_lay1:
			case R.id.erase_btn_rel:
				selectTool(R.id.erase_btn_lay);
				drawingView.setTouchEnabled(true);
				mainRel.setOnTouchListener(null);
				drawingView.setMode(drawingView.MODE_ERASE);
				drawingView.invalidate();
				break;
			case R.id.btn_undo:
				// The non-cancelable dialog stays up until UndoTask dismisses it, about 500 ms
				// after posting the undo to the UI thread.
				ProgressDialog undoDialog = ProgressDialog.show(this,"",getString(R.string.undoing) + "...", true);
				undoDialog.setCancelable(false);
				new Thread(new UndoTask(undoDialog)).start();
				break;
			case R.id.btn_redo:
				ProgressDialog redoDialog = ProgressDialog.show(this,"",getString(R.string.redoing) + "...", true);
				redoDialog.setCancelable(false);
				new Thread(new RedoTask(redoDialog)).start();
				break;
			case R.id.btn_bg:
				changeBackground();
				showFirstAd();
				break;
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.save_image_btn:

				// A null result means nothing was produced, so the screen simply closes.
				finalBitmap = drawingView.getFinalBitmap();
				if (finalBitmap == null) {
					finish();
				} else {
					try {
						// Same 42 dp margin that ImportTask added, so this crop removes exactly
						// that border.
						float padding = ImageUtils.dpToPx(EraserActivity.this, 42);

						// The drawn bitmap includes the margin on every side. Example: imageWidth
						// 600 with padding 84 asks for width 768; if that size comes back, the
						// crop starts at 84 and keeps 768 − 168 = 600.
						finalBitmap = ImageUtils.resizeBitmap(finalBitmap, (int) (imageWidth + padding + padding),
								(int) (imageHeight + padding + padding));
						// cut the padding off again
						Bitmap resizedBitmap = Bitmap.createBitmap(finalBitmap,
								(int) padding, (int) padding, finalBitmap.getWidth() - ((int) padding + (int) padding),
								finalBitmap.getHeight() - ((int) padding + (int) padding));
						// Rescales to the exact stored size so that float-to-int rounding of the
						// padding cannot leave the output a pixel off.
						finalBitmap = Bitmap.createScaledBitmap(resizedBitmap, imageWidth, imageHeight, true);
						// Combines the unpadded source copy with the edited cut-out before
						// FeatherActivity reads finalBitmap.
						finalBitmap = ImageUtils.applyMask(previewBitmap, finalBitmap);

						startActivity(new Intent(this, FeatherActivity.class));// open
						// feather
						// activity
						showSecondAd();
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this,getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgeraser_activity_eraser);
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
		bindViews();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		// The height left after removing 120 dp is the box every image and backdrop is fitted
		// into.
		this.screenHeight -= ImageUtils.dpToPx(this, 120);

		bgIndex = 1;
		// The import is delayed by one second, posted on the main container.
		mainRel.postDelayed(new PreviewLoader(), 1000L);
	}

	public void onDestroy() {
		// Releases bitmap memory owned here. finalBitmap is static, so it is cleared as well.
		if (importedBitmap != null) {
			importedBitmap.recycle();
			importedBitmap = null;
		}

		if (finalBitmap != null) {
			finalBitmap.recycle();
			finalBitmap = null;
		}
		// The drawing view's own progress dialog is dismissed only when the activity is being
		// destroyed without finishing.
		if (!isFinishing())
			if (drawingView != null && drawingView.progressDialog != null
					&& drawingView.progressDialog.isShowing()) {
				drawingView.progressDialog.dismiss();
			}
		super.onDestroy();
	}

	/**
	 * bgIndex names the backdrop shown now; the button then previews the next one. Example: at 1
	 * it shows tbg1, moves to 2 and puts tbg2 on the button. The index wraps from 5 back to 1.
	 */
	public final void changeBackground() {
		if (bgIndex == 1) {
			bgIndex = 2;
			// Drops the old backdrop before decoding the next full-screen bitmap.
			tbgImg.setImageBitmap(null);
			tbgImg.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg1, screenWidth, screenHeight));
			bgButton.setImageResource(R.drawable.tbg2);
		} else if (bgIndex == 2) {
			bgIndex = 3;
			tbgImg.setImageBitmap(null);
			tbgImg.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg2, screenWidth, screenHeight));
			bgButton.setImageResource(R.drawable.tbg3);
		} else if (bgIndex == 3) {
			bgIndex = 4;
			tbgImg.setImageBitmap(null);
			tbgImg.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg3, screenWidth, screenHeight));
			bgButton.setImageResource(R.drawable.tbg4);
		} else if (bgIndex == 4) {
			bgIndex = 5;
			tbgImg.setImageBitmap(null);
			tbgImg.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg4, screenWidth, screenHeight));
			bgButton.setImageResource(R.drawable.tbg5);
		} else if (bgIndex == 5) {
			bgIndex = 1;
			tbgImg.setImageBitmap(null);
			tbgImg.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg5, screenWidth, screenHeight));
			bgButton.setImageResource(R.drawable.tbg1);
		}

	}

	/**
	 * sourceBitmap only supplies the pixel config. The local previewBitmap shadows the field, and
	 * the field is the image actually drawn.
	 */
	public Bitmap buildPreview(Bitmap sourceBitmap) {
		// create a paint object for tinting
		Paint tintPaint = new Paint();
		tintPaint.setColor(getResources().getColor(R.color.black));
		// Alpha 80 of 255 gives a light black tint over the image area only; the margin stays
		// transparent.
		tintPaint.setAlpha(80);

		float padding = ImageUtils.dpToPx(this, 42);
		// create a new bitmap for the result
		Bitmap previewBitmap = Bitmap.createBitmap((int) (imageWidth + padding + padding),
				(int) (imageHeight + padding + padding),
				sourceBitmap.getConfig());

		// create a new canvas for the result
		Canvas previewCanvas = new Canvas(previewBitmap);

		// clear the result canvas to transparent
		previewCanvas.drawColor(Color.TRANSPARENT);

		// draw the copy of the original image on the result canvas
		previewCanvas.drawBitmap(this.previewBitmap, padding, padding, null);

		// tint the result bitmap canvas
		previewCanvas.drawRect(padding, padding, imageWidth + padding,
				imageHeight + padding, tintPaint);
		// Fitted to the same screen box as the drawing view's padded bitmap, so the two line up
		// when stacked.
		previewBitmap = ImageUtils.resizeBitmap(previewBitmap, screenWidth, screenHeight);
		return previewBitmap;
	}

	/**
	 * Resets the failure flag for this attempt, then blocks input with a non-cancelable dialog
	 * while ImportTask runs.
	 */
	public final void importImage(Uri uri) {
		importedUri = uri;
		importFailed = false;
		ProgressDialog progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.importing_image), true);
		progressDialog.setCancelable(false);
		new Thread(new ImportTask(progressDialog)).start();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			// Runs on the UI thread after ImportTask dismisses the dialog. It either closes with
			// an error toast or builds the editor.
			public void onDismiss(DialogInterface dialog) {
				if (isImportFailed()) {
					Toast.makeText(EraserActivity.this,
							getResources().getString(R.string.import_error),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					showDrawingView();
				}
			}
		});
	}

	public final void bindViews() {

		offsetSeekbarLay = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
		seekContainer = (RelativeLayout) findViewById(R.id.rel_seek_container);
		mainRel = (RelativeLayout) findViewById(R.id.main_rel);
		thresholdLay = (LinearLayout) findViewById(R.id.lay_threshold_seek);
		offsetLay = (LinearLayout) findViewById(R.id.lay_offset_seek);
		lassoCutLay = (LinearLayout) findViewById(R.id.lay_lasso_cut);
		insideCutLay = (RelativeLayout) findViewById(R.id.inside_cut_lay);
		outsideCutLay = (RelativeLayout) findViewById(R.id.outside_cut_lay);

		undoBtn = (ImageButton) findViewById(R.id.btn_undo);
		redoBtn = (ImageButton) findViewById(R.id.btn_redo);

		autoBtn = (ImageButton) findViewById(R.id.auto_btn);
		eraseBtn = (ImageButton) findViewById(R.id.erase_btn);
		restoreBtn = (ImageButton) findViewById(R.id.restore_btn);
		lassoBtn = (ImageButton) findViewById(R.id.lasso_btn);
		zoomBtn = (ImageButton) findViewById(R.id.zoom_btn);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		saveBtn = (ImageButton) findViewById(R.id.save_image_btn);

		bgButton = (ImageView) findViewById(R.id.btn_bg);
		tbgImg = (ImageView) findViewById(R.id.tbg_img);
		undoText = (TextView) findViewById(R.id.txt_undo);
		redoText = (TextView) findViewById(R.id.txt_redo);
		backBtn.setOnClickListener(this);
		undoBtn.setOnClickListener(this);
		redoBtn.setOnClickListener(this);
		// Both stay disabled until the drawing view's history listener reports entries.
		undoBtn.setEnabled(false);
		redoBtn.setEnabled(false);
		saveBtn.setOnClickListener(this);
		bgButton.setOnClickListener(this);

		eraseBtn.setOnClickListener(this);
		autoBtn.setOnClickListener(this);
		// related to lasso
		lassoBtn.setOnClickListener(this);
		restoreBtn.setOnClickListener(this);
		zoomBtn.setOnClickListener(this);
		insideCutLay.setOnClickListener(this);
		outsideCutLay.setOnClickListener(this);

		controlLayers[0] = findViewById(R.id.auto_btn_lay);
		controlLayers[1] = findViewById(R.id.erase_btn_lay);
		controlLayers[2] = findViewById(R.id.restore_btn_lay);
		controlLayers[3] = findViewById(R.id.lasso_btn_lay);
		controlLayers[4] = findViewById(R.id.zoom_btn_lay);
		controlLayers1[0] = findViewById(R.id.auto_btn_lay1);
		controlLayers1[1] = findViewById(R.id.erase_btn_lay1);
		controlLayers1[2] = findViewById(R.id.restore_btn_lay1);
		controlLayers1[3] = findViewById(R.id.lasso_btn_lay1);
		controlLayers1[4] = findViewById(R.id.zoom_btn_lay1);
		offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
		offsetSeekBar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
		offsetSeekBar2 = (SeekBar) findViewById(R.id.offset_seekbar2);
		// One listener serves all three offset bars, since each bar drives the same drawing-view
		// offset for its own tool panel.
		OffsetListener offsetListener = new OffsetListener();
		offsetSeekBar.setOnSeekBarChangeListener(offsetListener);
		offsetSeekBar1.setOnSeekBarChangeListener(offsetListener);
		offsetSeekBar2.setOnSeekBarChangeListener(offsetListener);
		// The radius and threshold bars get separate listeners: radius applies while dragging,
		// threshold only on release.
		this.radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
		this.radiusSeekBar.setOnSeekBarChangeListener(new RadiusListener());
		this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
		this.thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdListener());

	}

	public class PreviewLoader implements Runnable {
		public PreviewLoader() {
		}

		public void run() {
			tbgImg.setImageBitmap(ImageUtils.decodeScaledResource(EraserActivity.this, R.drawable.tbg5,
					screenWidth, screenHeight));
			importImage(getIntent().getData());
		}
	}

	/**
	 * Callers may be off the UI thread, so the view changes are posted through runOnUiThread.
	 */
	public void updateControl(TextView text, int count, ImageView view, int drawable,
			boolean enabled) {
		runOnUiThread(new UndoRedoUpdater(view, drawable, enabled, text, count));

	}

	public class UndoRedoUpdater implements Runnable {
		public final int count;
		public final int drawable;
		public final boolean enabled;
		public final ImageView view;
		public final TextView text;

		public UndoRedoUpdater(ImageView view, int drawable, boolean enabled,
				TextView text, int count) {
			this.view = view;
			this.drawable = drawable;
			this.enabled = enabled;
			this.text = text;
			this.count = count;
		}

		public void run() {
			this.view.setBackgroundResource(this.drawable);
			this.view.setEnabled(this.enabled);
			this.text.setText(String.valueOf(this.count));
		}
	}

	public class ImportTask implements Runnable {
		public final ProgressDialog progress;

		public ImportTask(ProgressDialog progress) {
			this.progress = progress;
		}

		public void run() {
			try {
				// Decodes with a limit equal to the larger of the two screen dimensions.
				setBitmap(ImageUtils.getBitmapFromUri(importedUri,
						EraserActivity.this,
						getScreenWidth()>getScreenHeight()?getScreenWidth():getScreenHeight()));

				 Log.i("texting", importedBitmap.getWidth()+" "+getScreenWidth()+" Resizing Image "+(importedBitmap.getWidth()>getScreenWidth() || importedBitmap.getHeight()>getScreenHeight())+" "+importedBitmap.getHeight()+" "+getScreenHeight());
				// Resizes when either side is too large, or when both are smaller. Example: with a
				// 1080 × 1600 box, an 800 × 600 image is resized, while 1080 × 900 is left alone.
				if (importedBitmap.getWidth() > getScreenWidth()
						|| importedBitmap.getHeight() > getScreenHeight() || importedBitmap.getWidth() < getScreenWidth() && importedBitmap.getHeight() < getScreenHeight()) {

					importedBitmap = ImageUtils.resizeBitmap(importedBitmap,
							getScreenWidth(),
							getScreenHeight());

				}
				// A null decode already throws at the size checks above, and the catch below sets
				// the failure flag in that case too.
				if (importedBitmap == null) {
					setImportFailed(true);
				} else {
					// A mutable copy is made so that later drawing and masking can change it.
					previewBitmap = importedBitmap.copy(
						importedBitmap.getConfig(), true);
					float padding = ImageUtils.dpToPx(
							EraserActivity.this, 42);
					// Records the fitted size before padding. The save path depends on these
					// values.
					imageWidth = importedBitmap.getWidth();
					imageHeight = importedBitmap.getHeight();
					Bitmap paddedBmp = Bitmap
							.createBitmap(
									(int) (importedBitmap.getWidth() + padding + padding),
									(int) (importedBitmap.getHeight() + padding + padding),
									importedBitmap.getConfig());
					Canvas padCanvas = new Canvas(paddedBmp);
					padCanvas.drawColor(Color.TRANSPARENT);
					padCanvas.drawBitmap(importedBitmap, padding, padding, null);
					// importedBitmap now refers to the padded bitmap: the fitted image centred in
					// a transparent border of the padding width.
					setBitmap(paddedBmp);

					// The padded bitmap is wider than the fitted one, so it is usually fitted
					// again. Example: 1080 wide plus 2 × 126 gives 1332, which exceeds 1080 and
					// scales back down.
					if (importedBitmap.getWidth() > getScreenWidth()
							|| importedBitmap.getHeight() > getScreenHeight() || importedBitmap.getWidth() < getScreenWidth() && importedBitmap.getHeight() < getScreenHeight()) {

						importedBitmap = ImageUtils.resizeBitmap(importedBitmap,
								getScreenWidth(),
								getScreenHeight());

					}

				}
				// Keeps the import dialog up for at least one second after decoding.
				Thread.sleep(1000L);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				setImportFailed(true);
				this.progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				setImportFailed(true);
				this.progress.dismiss();
			}
			this.progress.dismiss();
		}
	}

	public final void initDrawingView() {
		drawingView = new BackgroundEraser_DrawingView(this);
		previewImage = new ImageView(this);
		drawingView.setImageBitmap(importedBitmap);
		// The tinted preview is built before importedBitmap is recycled below.
		previewImage.setImageBitmap(buildPreview(importedBitmap));
		
		
		drawingView.setTouchEnabled(false);
		drawingView.setMode(drawingView.MODE_NONE);
		
		drawingView.invalidate();
		// These progress values map to offset 75 (225 − 150) and radius 20 (18 + 2). Threshold is
		// applied only when the bar is released, so setting 20 here runs no fill.
		offsetSeekBar.setProgress(225);
		radiusSeekBar.setProgress(18);
		thresholdSeekBar.setProgress(20);
		// Clears the container and any earlier zoom. The preview is added first, so it sits
		// beneath the drawing view and stays hidden until the restore tool is chosen.
		mainRel.removeAllViews();
		mainRel.setScaleX(1f);
		mainRel.setScaleY(1f);
		mainRel.addView(previewImage);
		mainRel.addView(drawingView);
		drawingView.invalidate();
		previewImage.setVisibility(View.INVISIBLE);

		// Swaps each button's icon between its active and greyed-out drawable and shows the step
		// count.
		drawingView.setUndoRedoListener(new BackgroundEraser_DrawingView.HistoryListener() {
			public void onRedoChanged(boolean enabled, int count) {
				if (enabled) {
					EraserActivity.this.updateControl(
							EraserActivity.this.getRedoText(),
							count,
							EraserActivity.this.getRedoButton(),
							R.drawable.ic_redo, enabled);
				} else {
					EraserActivity.this.updateControl(
							EraserActivity.this.getRedoText(),
							count,
							EraserActivity.this.getRedoButton(),
							R.drawable.ic_redo_1, enabled);
				}
			}

			public void onUndoChanged(boolean enabled, int count) {
				if (enabled) {
					EraserActivity.this.updateControl(
							EraserActivity.this.getUndoText(),
							count,
							EraserActivity.this.getUndoButton(),
							R.drawable.ic_undo, enabled);
				} else {
					EraserActivity.this.updateControl(
							EraserActivity.this.getUndoText(),
							count,
							EraserActivity.this.getUndoButton(),
							R.drawable.ic_undo_1, enabled);
				}
			}
		});
		importedBitmap.recycle();
		drawingView
				.setActionListener(new BackgroundEraser_DrawingView.EditActionListener() {
					// Mode and touch callbacks are posted to the UI thread before they touch any
					// views.
					public void onModeChanged(int mode) {
						runOnUiThread(new OffsetLayRunnable(
								mode));
					}

					public void onTouchAction(int action) {
						runOnUiThread(new SeekContainerRunnable(
								action));
					}

					public class OffsetLayRunnable implements Runnable {
						public final int value;

						public OffsetLayRunnable(int value) {
							this.value = value;
						}

						public void run() {
							// Only a reported mode of 5 hides the offset panel; other values
							// change nothing.
							if (this.value == 5) {
								EraserActivity.this.getOffsetLay()
										.setVisibility(View.INVISIBLE);
							}
						}
					}

					public class SeekContainerRunnable implements Runnable {
						public final int value;

						public SeekContainerRunnable(int value) {
							this.value = value;
						}

						public void run() {
							// Action 0 hides the seek container and 1 shows it again; other
							// actions are ignored.
							if (this.value == 0) {
								EraserActivity.this.getSeekContainer()
										.setVisibility(View.INVISIBLE);
							}
							if (this.value == 1) {
								EraserActivity.this.getSeekContainer()
										.setVisibility(View.VISIBLE);
							}
						}
					}

				});
	}

	/**
	 * Highlights the chosen tool in both button rows and clears the rest. It then shows only the
	 * settings panel that tool uses and syncs its offset bar.
	 */
	public void selectTool(int layoutId) {
		int i = 0;
		while (true) {
			if (i >= this.controlLayers.length) {
				break;
			}

			if (this.controlLayers[i].getId() == layoutId) {
				this.controlLayers[i]
						.setBackgroundResource(R.drawable.crop_buttons1);
				controlLayers1[i].setBackgroundResource(R.drawable.crop_buttons1);
			} else {
				this.controlLayers[i]
						.setBackgroundResource(R.drawable.crop_buttons);
				controlLayers1[i].setBackgroundColor(Color.TRANSPARENT);
			}
			i++;
		}
		if (layoutId == R.id.erase_btn_lay) {
			// Adding 150 reverses OffsetListener's subtraction, so an offset of 75 puts the bar
			// back at 225.
			offsetSeekBar.setProgress(drawingView.getOffset() + 150);
			offsetLay.setVisibility(View.VISIBLE);
			thresholdLay.setVisibility(View.INVISIBLE);
			lassoCutLay.setVisibility(View.INVISIBLE);
		}

		if (layoutId == R.id.auto_btn_lay) {
			offsetSeekBar1.setProgress(drawingView.getOffset() + 150);
			offsetLay.setVisibility(View.INVISIBLE);
			thresholdLay.setVisibility(View.VISIBLE);
			lassoCutLay.setVisibility(View.INVISIBLE);
		}

		if (layoutId == R.id.lasso_btn_lay) {
			offsetSeekBar2.setProgress(drawingView.getOffset() + 150);
			offsetLay.setVisibility(View.INVISIBLE);
			thresholdLay.setVisibility(View.INVISIBLE);
			lassoCutLay.setVisibility(View.VISIBLE);
		}

		if (layoutId == R.id.restore_btn_lay) {
			offsetSeekBar.setProgress(drawingView.getOffset() + 150);
			offsetLay.setVisibility(View.VISIBLE);
			thresholdLay.setVisibility(View.INVISIBLE);
			lassoCutLay.setVisibility(View.INVISIBLE);
		}

		if (layoutId == R.id.zoom_btn_lay) {
			offsetLay.setVisibility(View.INVISIBLE);
			thresholdLay.setVisibility(View.INVISIBLE);
			lassoCutLay.setVisibility(View.INVISIBLE);
		}

		// The tinted original is visible only while restoring, under the partly erased drawing.
		if (layoutId == R.id.restore_btn_lay) {
			previewImage.setVisibility(View.VISIBLE);
		} else {
			previewImage.setVisibility(View.INVISIBLE);
		}
		// Every tool except zoom passes the container's current zoom scale to the drawing view.
		if (layoutId != R.id.zoom_btn_lay) {
			drawingView.updateScale(mainRel.getScaleX());
		}

	}

	TextView getUndoText() {
		return this.undoText;
	}

	ImageButton getUndoButton() {
		return this.undoBtn;
	}

	TextView getRedoText() {
		return this.redoText;
	}

	ImageButton getRedoButton() {
		return this.redoBtn;
	}

	private int getScreenWidth() {
		return this.screenWidth;
	}

	private int getScreenHeight() {
		return this.screenHeight;
	}

	private void setBitmap(Bitmap bitmap) {
		this.importedBitmap = bitmap;
	}

	RelativeLayout getOffsetLay() {
		return this.offsetSeekbarLay;
	}

	private boolean isImportFailed() {
		return this.importFailed;
	}

	/**
	 * Returns the value it stores, so the call can also be used as an expression.
	 */
	private boolean setImportFailed(boolean failed) {
		this.importFailed = failed;
		return failed;
	}

	RelativeLayout getSeekContainer() {
		return this.seekContainer;
	}

	/**
	 * Posted to the UI thread by UndoTask because the drawing view must be changed on that thread.
	 */
	public class UiUndo implements Runnable {
		public UiUndo() {
		}

		public void run() {
			EraserActivity.this.getDrawingView().undo();
		}
	}

	public class UndoTask implements Runnable {
		public final ProgressDialog progress;

		public UndoTask(ProgressDialog progress) {
			this.progress = progress;
		}

		/**
		 * Posts the undo, then waits 500 ms before dismissing the dialog so that it stays visible
		 * briefly.
		 */
		public void run() {
			try {
				EraserActivity.this.runOnUiThread(new UiUndo());
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.progress.dismiss();
		}
	}

	public class UiRedo implements Runnable {
		public UiRedo() {
		}

		public void run() {
			EraserActivity.this.getDrawingView().redo();
		}
	}

	public class RedoTask implements Runnable {
		public final ProgressDialog progress;

		public RedoTask(ProgressDialog progress) {
			this.progress = progress;
		}

		/**
		 * Same pattern as UndoTask: post the redo to the UI thread, wait 500 ms, then dismiss.
		 */
		public void run() {
			try {
				EraserActivity.this.runOnUiThread(new UiRedo());
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.progress.dismiss();
		}
	}

	BackgroundEraser_DrawingView getDrawingView() {
		return this.drawingView;
	}

	private void showDrawingView() {
		initDrawingView();
	}

	public class ThresholdListener implements SeekBar.OnSeekBarChangeListener {
		public ThresholdListener() {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * The threshold is progress plus 10 (e.g. 20 gives 30) and triggers a magic-wand fill once
		 * per release, not on every drag step.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (EraserActivity.this.getDrawingView() != null) {
				EraserActivity.this.getDrawingView().setThreshold(
						seekBar.getProgress() + 10);
				EraserActivity.this.getDrawingView().runMagicWandFill();
			}
		}
	}

	public class RadiusListener implements SeekBar.OnSeekBarChangeListener {
		public RadiusListener() {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (EraserActivity.this.getDrawingView() != null) {
				// Adding 2 keeps the brush radius at 2 or more when the bar is at 0.
				EraserActivity.this.getDrawingView().setRadius(progress + 2);
				EraserActivity.this.getDrawingView().invalidate();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	public class OffsetListener implements SeekBar.OnSeekBarChangeListener {
		public OffsetListener() {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (EraserActivity.this.getDrawingView() != null) {
				// The bar is centred on 150: progress 225 gives +75 and 0 gives −150.
				EraserActivity.this.getDrawingView().setOffset(progress - 150);
				EraserActivity.this.getDrawingView().invalidate();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	public final void showSecondAd() {
		// The ad is shown only when it is loaded and not invalidated; otherwise the call does
		// nothing.
		if (interstitialAd2 != null && interstitialAd2.isAdLoaded()) {
			if (interstitialAd2.isAdInvalidated()) {
				return;
			}
			// Show the ad
			interstitialAd2.show();
		}
	}

	public final void showFirstAd() {
		// Same checks as showSecondAd, applied to the ad shown after a backdrop change.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			if (interstitialAd.isAdInvalidated()) {
				return;
			}
			// Show the ad
			interstitialAd.show();
		}
	}
}
