/*
 * Edits a working copy of a bitmap with brush erase, brush restore, a tap-to-fill magic wand that
 * clears similar colors, and a lasso that clears inside or outside a drawn outline. onTouch sends
 * one-finger input to the current mode and multi-finger input to a gesture detector that pans and
 * scales the parent view, and every scale change rescales the brush, cursor and offset sizes. Each
 * finished edit is inserted at historyIndex + 1 across five parallel lists, and undo or redo
 * rebuilds editBitmap from originalBitmap by replaying entries 0..historyIndex. setImageBitmap
 * must run before any editing, because it creates editBitmap and drawCanvas.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import unnamed.ImageUtils;
import unnamed.MultiTouchDetector;
import unnamed.RotationTracker;

public class BackgroundEraser_DrawingView extends ImageView implements View.OnTouchListener {

    public Context context;
    /**
     * Static, so it is shared by every instance. It is set to the pixel under the finger on a
     * magic-wand release, and runMagicWandFill reads it back.
     */
    static public int pickedColor;

    public EditActionListener actionListener;

    public MultiTouchDetector gestureDetector;

    /**
     * editBitmap is what the view shows and what every edit changes. originalBitmap is copied only
     * from the first non-null bitmap passed to setImageBitmap, and it is the base for undo, redo
     * and the restore brush. sourceBitmap keeps editBitmap as it was before the last magic erase,
     * and backupBitmap keeps it as it was before the last lasso.
     */
    public Bitmap editBitmap = null;
    public Bitmap sourceBitmap = null;
    public Bitmap backupBitmap = null;
    public Bitmap originalBitmap;

    /**
     * Draws into editBitmap. setImageBitmap rebinds it on every call.
     */
    public Canvas drawCanvas;

    /**
     * These mode values are instance fields, not static constants. modeHistory stores them and
     * redrawHistory compares them, so changing a value changes how the recorded history replays.
     */
    public int MODE_ERASE = 1;
    public int MODE_LASSO = 3;
    public int mode = MODE_ERASE;
    public int MODE_NONE = 0;

    public int MODE_RESTORE = 4;
    public int MODE_MAGIC_WAND = 2;

    public int bitmapHeight;
    public int bitmapWidth;
    /**
     * The largest difference allowed in each of red, green and blue for two colors to count as
     * similar. With 30, a red of 100 matches 70 through 130.
     */
    public int threshold = 30;

    /**
     * The fill seed in bitmap coordinates. It is set only on a magic-wand release that lands
     * inside the bitmap.
     */
    public Point touchPoint;
    /**
     * Last touch position, with y already moved up by offsetPx. It is both the edit point and the
     * centre of the cursor drawn in onDraw.
     */
    public float touchX = 100, touchY = 100;
    /**
     * brushSizes, paths, modeHistory, historyPoints and keepInsideList are parallel lists that
     * always change together at the same index, one entry per edit. paths holds an empty Path for
     * fills, and historyPoints holds null for strokes and lassos.
     */
    public ArrayList<Integer> brushSizes = new ArrayList<>();
    public int brushSize = 18;
    public int baseBrushSize = 18;
    public ArrayList<Path> paths = new ArrayList<>();
    public boolean lassoStarted;
    /**
     * Index of the last applied history entry, where -1 means none. Entries after it are what redo
     * can reapply.
     */
    public int historyIndex = -1;

    public HistoryListener undoRedoListener;

    /**
     * lassoPending marks a closed outline waiting for finishLasso. lassoPreviewDone false lets
     * onDraw show the dashed outline.
     */
    public boolean lassoPending = false;
    public boolean lassoPreviewDone = true;

    public Path erasePath = new Path();
    public Paint brushPaint, circlePaint, cursorPaint, lassoPaint;

    /**
     * A 2 dp outline width in pixels, which is divided by the view scale before use so outlines
     * keep a constant on-screen thickness.
     */
    public int strokeBaseWidth = ImageUtils.dpToPx(getContext(), 2);

    public boolean keepInside = true;

    /**
     * True while a fill task runs. Both launch points check it, so only one fill runs at a time.
     */
    public boolean processing = false;

    /**
     * Set once a stroke has moved. A second finger then commits that stroke instead of throwing it
     * away.
     */
    public boolean strokeMoved = false;
    public float lassoStartX, lassoStartY;

    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    public boolean touchEnabled = true;
    /**
     * Tells the next onDraw to paint currentPath into editBitmap.
     */
    public boolean pendingPathRedraw = false;
    public boolean translateEnabled = true;

    public Path lassoPath = new Path();
    public ArrayList<Boolean> keepInsideList = new ArrayList<>();

    /**
     * Limits for the view scale, enforced in applyTransform.
     */
    public float maxScale = 8;
    public float minScale = 0.5f;

    public ArrayList<Integer> modeHistory = new ArrayList<>();

    /**
     * offsetDp is the setting in dp. offsetPx is that value in pixels divided by the view scale,
     * and touch y is moved up by it: with offsetPx 200, a touch at y 500 edits y 300, and a small
     * dot marks the finger itself.
     */
    public int offsetPx = 200;
    public int offsetDp = 200;

    /**
     * Cursor diameter in bitmap pixels at the current scale. initView sets the base to 50 dp.
     */
    public int cursorSize = 18;
    public int baseCursorSize = 18;

    public Path currentPath = new Path();

    /**
     * When true, the next onDraw skips painting the pending stroke. onDraw clears it at the end of
     * every pass.
     */
    public boolean redrawRequested = false;

    public ArrayList<Vector<Point>> historyPoints = new ArrayList<>();

    public BackgroundEraser_DrawingView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressDialog progressDialog = null;

    public BackgroundEraser_DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this once. brushSize and baseBrushSize are converted from dp to px in
     * place, so a second call would convert the already converted values again.
     */
    public final void initView(Context context) {
        gestureDetector = new MultiTouchDetector(new TransformGestureListener());
        this.context = context;

        setFocusable(true);
        setFocusableInTouchMode(true);
        brushSize = ImageUtils.dpToPx(getContext(), brushSize);
        baseBrushSize = ImageUtils.dpToPx(getContext(), baseBrushSize);

        cursorSize = ImageUtils.dpToPx(getContext(), 50);
        baseCursorSize = ImageUtils.dpToPx(getContext(), 50);

        brushPaint = new Paint();
        // With CLEAR the stroke sets covered pixels to fully transparent whatever the color.
        // buildBrushPaint later replaces this paint.
        brushPaint.setAlpha(0);
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(unscale(baseBrushSize, scaleFactor));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(unscale(strokeBaseWidth, scaleFactor));

        lassoPaint = new Paint();
        lassoPaint.setAntiAlias(true);
        lassoPaint.setColor(Color.RED);
        lassoPaint.setAntiAlias(true);
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeJoin(Paint.Join.MITER);
        lassoPaint.setStrokeWidth(unscale(strokeBaseWidth, scaleFactor));
        // Dashes 10 px long with 20 px gaps.
        lassoPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation, so a local delta
     * becomes a parent-space shift. At scale 2, a delta of (5, 0) moves the view 10 px.
     */
    public static void translateView(View v, float dx, float dy) {
        float[] vector = new float[]{dx, dy};
        v.getMatrix().mapVectors(vector);
        v.setTranslationX(v.getTranslationX() + vector[0]);
        v.setTranslationY(v.getTranslationY() + vector[1]);
    }

    /**
     * Changes the pivot without moving the view on screen. It maps the local origin before and
     * after the change and subtracts the drift from the translation. At scale 2, moving the pivot
     * x from 0 to 100 moves the origin by -100, so translation x grows by 100.
     */
    public static void setPivotKeepPosition(View v, float pivotX, float pivotY) {
        if (v.getPivotX() == pivotX && v.getPivotY() == pivotY) {
            return;
        }
        float[] vector = new float[]{0.0f, 0.0f};
        v.getMatrix().mapPoints(vector);
        v.setPivotX(pivotX);
        v.setPivotY(pivotY);
        float[] vector2 = new float[]{0.0f, 0.0f};
        v.getMatrix().mapPoints(vector2);
        v.setTranslationX(v.getTranslationX() - (vector2[0] - vector[0]));
        v.setTranslationY(v.getTranslationY() - (vector2[1] - vector[1]));
    }

    /**
     * Order matters: the pivot is set first, so the translation and the scale then act around the
     * gesture focus. The new scale is the current scale times the gesture factor, clamped: 7 × 1.5
     * = 10.5 becomes 8. updateScale then keeps the brush sizes in step with the new scale.
     */
    public final void applyTransform(View view, TransformState state) {
        setPivotKeepPosition(view, state.pivotX, state.pivotY);
        translateView(view, state.translateX, state.translateY);
        float scale = view.getScaleX() * state.scale;
        if (scale > state.maxScale) scale = state.maxScale;
        if (scale < state.minScale) scale = state.minScale;
        view.setScaleX(scale);
        view.setScaleY(scale);
        updateScale(scale);
        invalidate();
    }

    /**
     * One-shot container for a single gesture step, filled in onScale and read by applyTransform.
     */
    public class TransformState {
        public float scale;
        public float pivotX;
        public float pivotY;
        public float translateX;
        public float translateY;
        public float maxScale;
        public float minScale;
    }

    /**
     * Turns multi-touch gestures into pan and scale of the view passed in, which onTouch makes the
     * parent.
     */
    public class TransformGestureListener extends MultiTouchDetector.Listener {

        public RotationTracker rotationTracker = new RotationTracker();
        public float lastFocusX;
        public float lastFocusY;

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            // The pivot and the translation in onScale are measured from this focus.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            rotationTracker.set(detector.getRotation());
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {

            TransformState state = new TransformState();
            // A factor of 1.0 leaves the scale unchanged when scaling is turned off.
            state.scale = (scaleEnabled) ? detector.getScaleFactor() : 1.0f;
            if (rotateEnabled) {
                RotationTracker.angleBetween(rotationTracker, detector.getRotation());
            }
            state.translateX = (translateEnabled) ? (detector.getFocusX() - lastFocusX) : 0.0f;
            state.translateY = (translateEnabled) ? (detector.getFocusY() - lastFocusY) : 0.0f;
            state.pivotX = lastFocusX;
            state.pivotY = lastFocusY;
            state.minScale = minScale;
            state.maxScale = maxScale;

            BackgroundEraser_DrawingView.this.applyTransform(view, state);

            return false;
        }
    }

    /**
     * Takes a value in dp and recomputes the pixel offset for the current scale. redrawRequested
     * makes the next onDraw skip the stroke commit.
     */
    public void setOffset(int offset) {
        this.offsetDp = offset;
        this.offsetPx = (int) unscale(ImageUtils.dpToPx(context, offsetDp), scaleFactor);
        redrawRequested = true;
    }

    /**
     * Runs a fill again on the snapshot the last MagicEraseTask saved, with the current
     * pickedColor and threshold. It does nothing while sourceBitmap is null, which it is until a
     * magic erase runs and again after setMode leaves MODE_MAGIC_WAND.
     */
    public void runMagicWandFill() {
        if (sourceBitmap != null && !processing) {
            processing = true;
            new MagicWandTask(pickedColor).execute();
        }
    }

    public float scaleFactor = 1.0f;

    /**
     * Divides the base sizes by the view scale so they keep the same on-screen size. A 36 px base
     * brush at scale 2 gives 18 bitmap pixels, truncated to int.
     */
    public void updateScale(float scale) {
        Log.i("testings", "Scale " + scale + "  Brushsize  " + brushSize);
        this.scaleFactor = scale;
        this.brushSize = (int) (unscale(baseBrushSize, scaleFactor));
        this.cursorSize = (int) (unscale(baseCursorSize, scaleFactor));
        this.offsetPx = (int) (unscale(ImageUtils.dpToPx(context, offsetDp), scaleFactor));
    }

    /**
     * scaleFactor stays at least minScale because applyTransform clamps it, and it starts at 1, so
     * the division never hits zero.
     */
    public float unscale(int value, float scaleFactor) {
        return value / scaleFactor;
    }

    /**
     * Returns MODE_NONE when no entry has been applied.
     */
    public int getLastChangeMode() {
        return historyIndex < 0 ? MODE_NONE : modeHistory.get(historyIndex);
    }

    public int getOffset() {
        return offsetDp;
    }

    /**
     * onTouchAction gets the raw MotionEvent action of every one-finger event. onModeChanged is
     * called after edits are recorded and when a lasso closes.
     */
    public interface EditActionListener {
        void onModeChanged(int mode);
        void onTouchAction(int action);
    }

    /**
     * Refills from the sourceBitmap snapshot but writes the whole result into editBitmap. This
     * replaces the current edit image with the snapshot minus the new fill region.
     */
    public class MagicWandTask extends AsyncTask<Void, Void, Bitmap> {

        public int targetColor;
        public Vector<Point> filledPoints;

        public MagicWandTask(int targetColor) {
            this.targetColor = targetColor;
        }

        /**
         * Scanline fill. Each matching seed is widened west and east along its row, and each
         * filled pixel queues its still-matching neighbours above and below. Both callers pass
         * Color.TRANSPARENT (0), and isSimilarColor rejects 0, so a filled pixel never matches
         * again and the loop ends.
         */
        public final void floodFill(Point pt, int targetColor, int newColor) {
            if (targetColor == 0) {
                return;
            }
            // Whole-bitmap pixel array in row-major order with stride bitmapWidth, indexed through
            // pixelIndex.
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            sourceBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

            Queue<Point> queue = new LinkedList<>();
            queue.add(pt);

            while (queue.size() > 0) {
                // The queue can hold the same point twice. A repeat is already 0 by the time it is
                // polled, so the test below drops it.
                Point current = queue.poll();

                int color = pixels[pixelIndex(current.x, current.y, bitmapWidth)];
                if (isSimilarColor(color, targetColor)) {
                    Point e = new Point(current.x + 1, current.y);
                    // w is the polled point itself and is moved in place. e starts one pixel east,
                    // so the seed is filled only by the west scan.
                    Point w = current;

                    // The west scan stops at x = 0 without testing column 0. Only the step after
                    // the loop touches the pixel where it stopped, and only if it matches.
                    while ((w.x > 0) && isSimilarColor(pixels[pixelIndex(w.x, w.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(w.x, w.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(w.x, w.y));
                        if ((w.y > 0) && isSimilarColor(pixels[pixelIndex(w.x, w.y - 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(w.x, w.y - 1));
                        }

                        // The row below is read only while it is inside the bitmap.
                        if ((w.y + 1 < bitmapHeight) && isSimilarColor(pixels[pixelIndex(w.x, w.y + 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(w.x, w.y + 1));
                        }

                        w.x--;
                    }
                    if ((w.y > 0) && (w.y < bitmapHeight) && isSimilarColor(pixels[pixelIndex(w.x, w.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(w.x, w.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(w.x, w.y));
                    }
                    // The east scan stops at the right edge or at the first non-matching pixel.
                    while ((e.x < bitmapWidth) && isSimilarColor(pixels[pixelIndex(e.x, e.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(e.x, e.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(e.x, e.y));
                        if ((e.y > 0) && isSimilarColor(pixels[pixelIndex(e.x, e.y - 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(e.x, e.y - 1));
                        }
                        if ((e.y + 1 < bitmapHeight) && isSimilarColor(pixels[pixelIndex(e.x, e.y + 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(e.x, e.y + 1));
                        }
                        e.x++;
                    }
                    if ((e.y > 0) && (e.y < bitmapHeight) && (e.x < bitmapWidth) && isSimilarColor(pixels[pixelIndex(e.x, e.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(e.x, e.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(e.x, e.y));
                    }
                }
            }

            // Only editBitmap is written, so sourceBitmap stays unchanged and a later run of this
            // task starts from the same snapshot.
            editBitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        }

        /**
         * 0 never matches, so pixels already cleared stop a fill. Alpha is ignored otherwise:
         * 0xFF102030 and 0x80203040 differ by 16 in each channel and match at a threshold of 30.
         */
        public boolean isSimilarColor(int color1, int color2) {
            if (color1 == 0 || color2 == 0) return false;

            if (color1 == color2) return true;

            int r1 = Color.red(color1);
            int g1 = Color.green(color1);
            int b1 = Color.blue(color1);

            int r2 = Color.red(color2);
            int g2 = Color.green(color2);
            int b2 = Color.blue(color2);

            if (Math.abs(r1 - r2) <= threshold &&
                    Math.abs(g1 - g2) <= threshold &&
                    Math.abs(b1 - b2) <= threshold) {
                return true;
            }

            return false;
        }

        /**
         * The index stays at historyIndex + 1 while the bound is re-read after each removal, so
         * removal repeats until nothing follows historyIndex. With 5 entries and historyIndex 1,
         * index 2 is removed three times.
         */
        public final void updateHistory() {
            int cursize = paths.size();
            Log.i("testings", " Curindx " + historyIndex + " Size " + cursize);
            for (int indx = historyIndex + 1; indx < cursize; cursize = paths.size()) {
                Log.i("testings", " indx " + indx);
                paths.remove(indx);
                BackgroundEraser_DrawingView.this.brushSizes.remove(indx);
                BackgroundEraser_DrawingView.this.modeHistory.remove(indx);
                BackgroundEraser_DrawingView.this.historyPoints.remove(indx);
                BackgroundEraser_DrawingView.this.keepInsideList.remove(indx);
            }

            // Undo is reported as available with the applied count. Redo is reported as empty with
            // the number of entries left after historyIndex.
            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            if (targetColor == 0) {
                return null;
            }

            Point p = new Point(touchPoint.x, touchPoint.y);
            filledPoints = new Vector<>();
            floodFill(p, targetColor, Color.TRANSPARENT);

            // With no applied entries, a new MODE_MAGIC_WAND entry is inserted at position 0 with
            // the filled points, and anything after it is trimmed.
            if (historyIndex < 0) {
                paths.add(historyIndex + 1, new Path());
                BackgroundEraser_DrawingView.this.brushSizes.add(historyIndex + 1, brushSize);
                BackgroundEraser_DrawingView.this.modeHistory.add(historyIndex + 1, MODE_MAGIC_WAND);
                BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex + 1, new Vector<>(filledPoints));
                BackgroundEraser_DrawingView.this.keepInsideList.add(historyIndex + 1, keepInside);

                historyIndex++;
                updateHistory();
            } else {
                int mode = BackgroundEraser_DrawingView.this.modeHistory.get(historyIndex);
                // When the last applied entry is itself a fill and is the newest entry, only a new
                // point list is inserted at historyIndex in historyPoints, and the other four
                // lists are left as they are.
                if (mode == MODE_MAGIC_WAND && historyIndex == modeHistory.size() - 1) {
                    BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex, new Vector<>(filledPoints));
                } else {
                    // Otherwise a full new fill entry goes after historyIndex, and updateHistory
                    // drops any redo entries.
                    paths.add(historyIndex + 1, new Path());
                    BackgroundEraser_DrawingView.this.brushSizes.add(historyIndex + 1, brushSize);
                    BackgroundEraser_DrawingView.this.modeHistory.add(historyIndex + 1, MODE_MAGIC_WAND);
                    BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex + 1, new Vector<>(filledPoints));
                    BackgroundEraser_DrawingView.this.keepInsideList.add(historyIndex + 1, keepInside);
                    historyIndex++;
                    updateHistory();
                }
            }
            Log.i("testing", "Time : " + targetColor + "  " + historyIndex + "   " + paths.size());
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(context.getResources().getString(R.string.processing) + "...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            progressDialog.dismiss();
            invalidate();
            processing = false;
        }
    }

    /**
     * The fill started by a magic-wand release. It snapshots editBitmap into sourceBitmap, fills
     * editBitmap in place, and records the cleared pixel coordinates so replay can clear them
     * again without a new search.
     */
    public class MagicEraseTask extends AsyncTask<Void, Void, Bitmap> {

        public int targetColor;
        public Vector<Point> filledPoints;

        public MagicEraseTask(int targetColor) {
            this.targetColor = targetColor;
        }

        /**
         * Same fill as MagicWandTask.floodFill, except it reads from and writes to the bitmap
         * passed in.
         */
        public final void floodFill(Bitmap bitmap, Point pt, int targetColor, int newColor) {
            if (targetColor == 0) {
                return;
            }
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

            Queue<Point> queue = new LinkedList<>();
            queue.add(pt);

            while (queue.size() > 0) {
                Point current = queue.poll();

                int color = pixels[pixelIndex(current.x, current.y, bitmapWidth)];
                if (isSimilarColor(color, targetColor)) {
                    Point e = new Point(current.x + 1, current.y);
                    Point w = current;

                    while ((w.x > 0) && isSimilarColor(pixels[pixelIndex(w.x, w.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(w.x, w.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(w.x, w.y));
                        if ((w.y > 0) && isSimilarColor(pixels[pixelIndex(w.x, w.y - 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(w.x, w.y - 1));
                        }

                        if ((w.y + 1 < bitmapHeight) && isSimilarColor(pixels[pixelIndex(w.x, w.y + 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(w.x, w.y + 1));
                        }

                        w.x--;
                    }
                    if ((w.y > 0) && (w.y < bitmapHeight) && isSimilarColor(pixels[pixelIndex(w.x, w.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(w.x, w.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(w.x, w.y));
                    }
                    while ((e.x < bitmapWidth) && isSimilarColor(pixels[pixelIndex(e.x, e.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(e.x, e.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(e.x, e.y));
                        if ((e.y > 0) && isSimilarColor(pixels[pixelIndex(e.x, e.y - 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(e.x, e.y - 1));
                        }
                        if ((e.y + 1 < bitmapHeight) && isSimilarColor(pixels[pixelIndex(e.x, e.y + 1, bitmapWidth)], targetColor)) {
                            queue.add(new Point(e.x, e.y + 1));
                        }
                        e.x++;
                    }
                    if ((e.y > 0) && (e.y < bitmapHeight) && (e.x < bitmapWidth) && isSimilarColor(pixels[pixelIndex(e.x, e.y, bitmapWidth)], targetColor)) {
                        pixels[pixelIndex(e.x, e.y, bitmapWidth)] = newColor;
                        filledPoints.add(new Point(e.x, e.y));
                    }
                }
            }

            bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        }

        /**
         * Same rule as MagicWandTask.isSimilarColor: 0 never matches, alpha is ignored, and each
         * channel may differ by up to threshold.
         */
        public boolean isSimilarColor(int color1, int color2) {
            if (color1 == 0 || color2 == 0) return false;

            if (color1 == color2) return true;

            int r1 = Color.red(color1);
            int g1 = Color.green(color1);
            int b1 = Color.blue(color1);

            int r2 = Color.red(color2);
            int g2 = Color.green(color2);
            int b2 = Color.blue(color2);

            if (Math.abs(r1 - r2) <= threshold &&
                    Math.abs(g1 - g2) <= threshold &&
                    Math.abs(b1 - b2) <= threshold) {
                return true;
            }

            return false;
        }

        /**
         * Trims entries after historyIndex the same way MagicWandTask.updateHistory does, then
         * also reports the current mode to actionListener.
         */
        public final void updateHistory() {

            int cursize = paths.size();
            Log.i("testings", " Curindx " + historyIndex + " Size " + cursize);

            for (int indx = historyIndex + 1; indx < cursize; cursize = paths.size()) {
                Log.i("testings", " indx " + indx);
                paths.remove(indx);
                BackgroundEraser_DrawingView.this.brushSizes.remove(indx);
                BackgroundEraser_DrawingView.this.modeHistory.remove(indx);
                BackgroundEraser_DrawingView.this.historyPoints.remove(indx);
                BackgroundEraser_DrawingView.this.keepInsideList.remove(indx);
            }

            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
            }

            if (BackgroundEraser_DrawingView.this.actionListener != null) {
                BackgroundEraser_DrawingView.this.actionListener.onModeChanged(mode);
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            if (targetColor == 0) {
                return null;
            }

            Point p = new Point(touchPoint.x, touchPoint.y);
            filledPoints = new Vector<>();
            // The pre-fill image is kept in sourceBitmap. setMode recycles it whenever the mode
            // leaves MODE_MAGIC_WAND.
            sourceBitmap = editBitmap.copy(editBitmap.getConfig(), true);

            floodFill(editBitmap, p, targetColor, Color.TRANSPARENT);

            // The entry is always inserted after historyIndex, and updateHistory then removes
            // anything later, so a new fill discards any redo entries.
            paths.add(historyIndex + 1, new Path());
            BackgroundEraser_DrawingView.this.brushSizes.add(historyIndex + 1, brushSize);
            BackgroundEraser_DrawingView.this.modeHistory.add(historyIndex + 1, MODE_MAGIC_WAND);
            BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex + 1, new Vector<>(filledPoints));
            BackgroundEraser_DrawingView.this.keepInsideList.add(historyIndex + 1, keepInside);

            historyIndex++;
            updateHistory();

            // Makes the next onDraw skip the stroke commit, so a stale currentPath is not painted
            // over the fill.
            redrawRequested = true;
            Log.i("testing", "Time : " + targetColor + "  " + historyIndex + "   " + paths.size());
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(context.getResources().getString(R.string.processing) + "...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Also nulls progressDialog once it is dismissed.
         */
        @Override
        public void onPostExecute(Bitmap result) {
            progressDialog.dismiss();
            progressDialog = null;
            invalidate();
            processing = false;
        }
    }

    public void setActionListener(EditActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (originalBitmap == null) {
            originalBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        editBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmap.getConfig());
        drawCanvas = new Canvas();
        drawCanvas.setBitmap(editBitmap);
        drawCanvas.drawBitmap(bitmap, 0, 0, null);

        // Reattaches this view as its own touch listener.
        if (touchEnabled) {
            setTouchEnabled(touchEnabled);
        }
        super.setImageBitmap(editBitmap);
    }

    /**
     * Returns a copy, so later edits do not change the bitmap handed out.
     */
    public Bitmap getFinalBitmap() {

        return editBitmap.copy(editBitmap.getConfig(), true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction();
        if (event.getPointerCount() == 1) {
            if (this.actionListener != null) {
                actionListener.onTouchAction(event.getAction());
            }

            if (mode == MODE_RESTORE || mode == MODE_ERASE) {

                touchX = event.getX();
                touchY = event.getY() - offsetPx;
                // Every event in a brush mode asks onDraw to paint currentPath into editBitmap.
                pendingPathRedraw = true;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        brushPaint.setStrokeWidth(brushSize);
                        // A fresh path per stroke. onDraw draws the whole growing path each time
                        // it is asked.
                        currentPath = new Path();
                        currentPath.moveTo(touchX, touchY);
                        erasePath.moveTo(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (currentPath != null) {
                            erasePath.lineTo(touchX, touchY);
                            currentPath.lineTo(touchX, touchY);

                            invalidate();
                            strokeMoved = true;
                        }

                        // Returns before the invalidate at the end of the method, since one was
                        // already requested above.
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (currentPath != null) {
                            erasePath.lineTo(touchX, touchY);
                            currentPath.lineTo(touchX, touchY);
                            invalidate();
                            // Commits the stroke: a copy of the path with its width, mode, no
                            // point list and keepInside goes in after historyIndex, and
                            // clearRedoHistory drops later entries. Nulling currentPath stops
                            // onDraw from painting it again.
                            paths.add(historyIndex + 1, new Path(currentPath));
                            BackgroundEraser_DrawingView.this.brushSizes.add(historyIndex + 1, brushSize);
                            BackgroundEraser_DrawingView.this.modeHistory.add(historyIndex + 1, mode);
                            BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex + 1, null);
                            BackgroundEraser_DrawingView.this.keepInsideList.add(historyIndex + 1, keepInside);
                            currentPath.reset();
                            historyIndex++;
                            clearRedoHistory();
                            currentPath = null;
                        }
                        return true;
                    default:
                        return false;
                }
            }

            if (mode == MODE_MAGIC_WAND) {

                lassoPreviewDone = false;
                touchX = event.getX();
                touchY = event.getY() - offsetPx;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Bounds check against editBitmap, so getPixel and the fill seed stay
                        // inside the bitmap. A release outside the bitmap only redraws.
                        if (touchX >= 0 && touchY >= 0 && touchX < editBitmap.getWidth() && touchY < editBitmap.getHeight()) {
                            touchPoint = new Point((int) touchX, (int) touchY);
                            pickedColor = editBitmap.getPixel((int) touchX, (int) touchY);
                            // Taps are ignored while a fill is running.
                            if (!processing) {
                                processing = true;
                                new MagicEraseTask(pickedColor).execute();
                            }
                        }
                        invalidate();
                        break;
                }
            }

            // The outline follows the finger and is closed back to its start on release. It is
            // applied only when finishLasso runs.
            if (mode == MODE_LASSO) {
                touchX = event.getX();
                touchY = event.getY() - offsetPx;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lassoStarted = true;
                        lassoPreviewDone = false;
                        lassoStartX = touchX;
                        lassoStartY = touchY;
                        lassoPath = new Path();
                        lassoPath.moveTo(touchX, touchY);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lassoPath.lineTo(touchX, touchY);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        lassoPath.lineTo(touchX, touchY);
                        lassoPath.lineTo(lassoStartX, lassoStartY);
                        lassoPending = true;
                        invalidate();
                        if (actionListener != null) {
                            // Reports 5, which matches none of the MODE_ fields in this class.
                            actionListener.onModeChanged(5);
                        }
                        break;
                    default:
                        return false;
                }
            }

            // Only a brush stroke start falls through to the final redraw
            if (mode != MODE_ERASE && mode != MODE_RESTORE) {
                return true;
            }

        } else {
            // A second finger ends the stroke. It is committed like ACTION_UP if it has moved, and
            // discarded otherwise.
            if (currentPath != null) {
                if (strokeMoved && (mode == MODE_ERASE || mode == MODE_RESTORE)) {
                    erasePath.lineTo(touchX, touchY);
                    currentPath.lineTo(touchX, touchY);
                    invalidate();
                    paths.add(historyIndex + 1, new Path(currentPath));
                    BackgroundEraser_DrawingView.this.brushSizes.add(historyIndex + 1, brushSize);
                    BackgroundEraser_DrawingView.this.modeHistory.add(historyIndex + 1, mode);
                    BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex + 1, null);
                    BackgroundEraser_DrawingView.this.keepInsideList.add(historyIndex + 1, keepInside);
                    currentPath.reset();
                    historyIndex++;
                    clearRedoHistory();
                    currentPath = null;
                    strokeMoved = false;
                } else {

                    currentPath.reset();
                    invalidate();
                    currentPath = null;
                }
            }
            // The parent view gets the gesture, so the parent is what pans and scales.
            gestureDetector.onTouchEvent((View) v.getParent(), event);
        }
        invalidate();
        return true;
    }


    /**
     * Leaving magic-wand mode frees the fill snapshot, and leaving lasso mode drops any pending
     * outline and its backup. After that, runMagicWandFill does nothing, and finishLasso shows its
     * warning until a new outline is closed.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode != MODE_MAGIC_WAND && sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }


        if (mode != MODE_LASSO) {
            lassoPreviewDone = true;
            lassoPending = false;
            if (backupBitmap != null) {
                backupBitmap.recycle();
                backupBitmap = null;
            }
        }
    }

    /**
     * Erase clears pixels with the CLEAR mode. Restore paints originalBitmap through a repeating
     * shader, so a stroke brings back the original pixels at the same coordinates. The result is
     * also stored in brushPaint.
     */
    public final Paint buildBrushPaint(int mode, int strokeWidth) {
        brushPaint = new Paint();
        brushPaint.setAlpha(0);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setAntiAlias(true);
        // setColor below also sets alpha, so the restore paint ends up opaque white while the
        // erase paint stays at alpha 0.
        brushPaint.setStrokeWidth(strokeWidth);
        if (mode == MODE_ERASE) {
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (mode == MODE_RESTORE) {
            brushPaint.setColor(Color.WHITE);
            // Shader pixels come from originalBitmap at the same canvas coordinates, so restore
            // lines up only while editBitmap and originalBitmap share a size.
            BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            brushPaint.setShader(shader);
        }
        return brushPaint;
    }

    /**
     * Takes a dp value and rescales it for the current zoom. The value is used as the stroke
     * width, and the brush cursor is drawn with radius brushSize / 2.
     */
    public void setRadius(int radius) {
        baseBrushSize = ImageUtils.dpToPx(getContext(), radius);
        brushSize = (int) unscale(baseBrushSize, scaleFactor);
        redrawRequested = true;
    }

    /**
     * Maps (x, y) into a row-major pixel array. For width 100, (5, 1) gives 105 and (5, 2) gives
     * 205. The fill loops and the replay in redrawHistory all use this same mapping, so a change
     * here must be made for every caller at once.
     */
    public int pixelIndex(int x, int y, int width) {
        // Both branches give the same result, because y * width is 0 when y is 0.
        if (y != 0) {
            return y * (width) + x;
        } else {
            return x;
        }
    }

    /**
     * Always resets editBitmap to originalBitmap first, even when nothing can be undone, and then
     * replays one entry fewer. With 3 entries and historyIndex 2, it replays entries 0 and 1, then
     * reports an undo count of 2 and a redo count of 1.
     */
    public void undo() {
        lassoPending = false;
        setImageBitmap(originalBitmap);
        Log.i("testings", "Performing UNDO Curindx " + historyIndex + "  " + paths.size());

        if (historyIndex >= 0) {
            historyIndex -= 1;
            redrawHistory();
            Log.i("testings", " Curindx " + historyIndex + "  " + paths.size());
            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(true, modeHistory.size() - (historyIndex + 1));
            }


            // Once no entry is applied, undo is reported as unavailable.
            if (historyIndex < 0) {
                if (undoRedoListener != null) {
                    undoRedoListener.onUndoChanged(false, historyIndex + 1);
                }
            }
        }
    }

    /**
     * Acts only when an entry exists after historyIndex. It rebuilds from originalBitmap and
     * replays through the next entry.
     */
    public void redo() {
        lassoPending = false;
        Log.i("testings", (historyIndex + 1 >= paths.size()) + " Curindx " + historyIndex + " " + paths.size());
        if (historyIndex + 1 < paths.size()) {
            setImageBitmap(originalBitmap);
            historyIndex += 1;
            redrawHistory();
            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(true, modeHistory.size() - (historyIndex + 1));
            }

            // Redo is reported as unavailable once the newest entry is applied.
            if (historyIndex + 1 >= paths.size()) {
                if (undoRedoListener != null) {
                    undoRedoListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
                }
            }
        }
    }

    /**
     * Replays entries 0..historyIndex in order onto editBitmap, which callers have just reset to
     * originalBitmap. Order matters because lasso and fill entries act on whatever earlier entries
     * left.
     */
    public final void redrawHistory() {
        for (int i = 0; i <= historyIndex; i++) {

            if (modeHistory.get(i) == MODE_ERASE || modeHistory.get(i) == MODE_RESTORE) {
                currentPath = new Path(paths.get(i));
                // Uses the width stored with the entry, not the current brushSize, so a later zoom
                // or radius change does not alter replayed strokes.
                brushPaint = buildBrushPaint(modeHistory.get(i), brushSizes.get(i));
                drawCanvas.drawPath(currentPath, brushPaint);
                currentPath.reset();
            }

            // Clears the recorded coordinates directly instead of searching again, so threshold
            // changes since the fill do not affect replay.
            if (modeHistory.get(i) == MODE_MAGIC_WAND) {
                Vector<Point> points = historyPoints.get(i);
                int[] pixels = new int[bitmapWidth * bitmapHeight];
                editBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                for (int k = 0; k < points.size(); k++) {
                    Point w = points.get(k);
                    pixels[pixelIndex(w.x, w.y, bitmapWidth)] = Color.TRANSPARENT;
                }
                editBitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            }

            if (modeHistory.get(i) == MODE_LASSO) {

                Log.i("testings", " onDraw Lassoo ");
                // Replays with the inside or outside choice stored for that entry.
                applyLassoPath(new Path(paths.get(i)), keepInsideList.get(i));

            }
        }
    }

    /**
     * Only stores the value. It takes effect on the next fill, such as a runMagicWandFill call.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
        if (historyIndex >= 0) {
            int mode = modeHistory.get(historyIndex);
            Log.i("testings", " Threshold " + threshold + "  " + (mode == MODE_MAGIC_WAND));
        }
    }

    public void setUndoRedoListener(HistoryListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    /**
     * canUndo and canRedo are availability flags. count is the number of entries applied, or the
     * number after historyIndex.
     */
    public interface HistoryListener {

        void onUndoChanged(boolean canUndo, int count);

        void onRedoChanged(boolean canRedo, int count);

    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (drawCanvas != null) {

            // A stroke is painted only if it was requested and no redraw was requested. The paint
            // is rebuilt each time so it matches the current mode and width.
            if (!redrawRequested && pendingPathRedraw) {
                brushPaint = buildBrushPaint(mode, brushSize);
                if (currentPath != null) {
                    drawCanvas.drawPath(currentPath, brushPaint);
                }
                pendingPathRedraw = false;
            }

            if (mode == MODE_MAGIC_WAND) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.RED);
                circlePaint.setStrokeWidth(unscale(strokeBaseWidth, scaleFactor));
                // Outline circle at the edit point, a filled dot offsetPx lower at the finger, and
                // crosshair lines, all divided by the scale to keep their on-screen size.
                canvas.drawCircle(touchX, touchY, cursorSize / 2, circlePaint);
                canvas.drawCircle(touchX, touchY + offsetPx, unscale(ImageUtils.dpToPx(getContext(), 7), scaleFactor), cursorPaint);
                cursorPaint.setStrokeWidth(unscale(ImageUtils.dpToPx(getContext(), 1), scaleFactor));
                canvas.drawLine(touchX - (cursorSize / 2), touchY, touchX + (cursorSize / 2), touchY, cursorPaint);
                canvas.drawLine(touchX, touchY - (cursorSize / 2), touchX, touchY + (cursorSize / 2), cursorPaint);
                lassoPreviewDone = true;
            }

            if (mode == MODE_LASSO) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.RED);
                circlePaint.setStrokeWidth(unscale(strokeBaseWidth, scaleFactor));
                canvas.drawCircle(touchX, touchY, cursorSize / 2, circlePaint);
                canvas.drawCircle(touchX, touchY + offsetPx, unscale(ImageUtils.dpToPx(getContext(), 7), scaleFactor), cursorPaint);
                cursorPaint.setStrokeWidth(unscale(ImageUtils.dpToPx(getContext(), 1), scaleFactor));
                canvas.drawLine(touchX - (cursorSize / 2), touchY, touchX + (cursorSize / 2), touchY, cursorPaint);
                canvas.drawLine(touchX, touchY - (cursorSize / 2), touchX, touchY + (cursorSize / 2), cursorPaint);
                // The dashed outline shows until applyLassoPath sets lassoPreviewDone.
                if (!lassoPreviewDone) {
                    lassoPaint.setStrokeWidth(unscale(strokeBaseWidth, scaleFactor));
                    canvas.drawPath(lassoPath, lassoPaint);
                }
            }

            if (mode == MODE_ERASE || mode == MODE_RESTORE) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.RED);
                circlePaint.setStrokeWidth(unscale(strokeBaseWidth, scaleFactor));
                // The circle radius is half the brush width, so it outlines the area a stroke
                // covers.
                canvas.drawCircle(touchX, touchY, brushSize / 2, circlePaint);
                canvas.drawCircle(touchX, touchY + offsetPx, unscale(ImageUtils.dpToPx(getContext(), 7), scaleFactor), cursorPaint);
            }

            // Cleared on every pass, so a redraw request blocks only one stroke commit.
            redrawRequested = false;
        }
    }

    /**
     * Drops all entries after historyIndex, the same way updateHistory does, then reports the
     * updated counts and the current mode.
     */
    public final void clearRedoHistory() {
        int cursize = paths.size();
        Log.i("testings", "ClearNextChange Curindx " + historyIndex + " Size " + cursize);
        for (int indx = historyIndex + 1; indx < cursize; cursize = paths.size()) {
            Log.i("testings", " indx " + indx);
            paths.remove(indx);
            BackgroundEraser_DrawingView.this.brushSizes.remove(indx);
            BackgroundEraser_DrawingView.this.modeHistory.remove(indx);
            BackgroundEraser_DrawingView.this.historyPoints.remove(indx);
            BackgroundEraser_DrawingView.this.keepInsideList.remove(indx);
        }

        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(true, historyIndex + 1);
            undoRedoListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
        }

        if (BackgroundEraser_DrawingView.this.actionListener != null) {
            BackgroundEraser_DrawingView.this.actionListener.onModeChanged(mode);
        }
    }

    /**
     * Adds or removes this view as its own touch listener.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (enabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * With keepInside true, the filled path is drawn with a transparent source in SRC_IN mode,
     * which gives 0 inside the path, so the lasso area becomes transparent and the rest stays.
     * Otherwise the image is copied, the canvas is cleared, the path is filled, and the copy is
     * drawn back with SRC_IN, so only pixels inside the path come back.
     */
    public final void applyLassoPath(Path path, boolean keepInside) {
        Log.i("testings", keepInside + " New PAth false " + path.isEmpty());
        if (keepInside) {
            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            drawCanvas.drawPath(path, clearPaint);
        } else {
            Bitmap tempBitmap = editBitmap.copy(editBitmap.getConfig(), true);
            Canvas tempCanvas = new Canvas(tempBitmap);
            tempCanvas.drawBitmap(editBitmap, 0, 0, null);

            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            drawCanvas.drawPath(path, clearPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            drawCanvas.drawBitmap(tempBitmap, 0, 0, clearPaint);
            tempBitmap.recycle();
        }

        lassoPreviewDone = true;
    }


    /**
     * Needs a closed outline, or it shows a warning. The first call per outline backs up
     * editBitmap, applies the lasso and records a MODE_LASSO entry. Later calls restore the backup
     * and apply the same outline again with the new keepInside.
     */
    public void finishLasso(boolean keepInside) {
        this.keepInside = keepInside;
        if (lassoPending) {
            Log.i("testings", " draw lassso   on up ");
            if (lassoStarted) {
                backupBitmap = editBitmap.copy(editBitmap.getConfig(), true);

                applyLassoPath(lassoPath, this.keepInside);

                paths.add(historyIndex + 1, new Path(lassoPath));
                BackgroundEraser_DrawingView.this.brushSizes.add(historyIndex + 1, brushSize);
                BackgroundEraser_DrawingView.this.modeHistory.add(historyIndex + 1, mode);
                BackgroundEraser_DrawingView.this.historyPoints.add(historyIndex + 1, null);
                BackgroundEraser_DrawingView.this.keepInsideList.add(historyIndex + 1, this.keepInside);
                historyIndex++;
                clearRedoHistory();
                invalidate();
                lassoStarted = false;
            } else {
                Log.i("testings", " New PAth false ");
                setImageBitmap(backupBitmap);
                applyLassoPath(lassoPath, this.keepInside);
                // Inserts the new choice at historyIndex in keepInsideList only, and leaves the
                // other history lists unchanged.
                keepInsideList.add(historyIndex, this.keepInside);

            }

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.warn_draw_path), Toast.LENGTH_SHORT).show();
        }
    }

}
