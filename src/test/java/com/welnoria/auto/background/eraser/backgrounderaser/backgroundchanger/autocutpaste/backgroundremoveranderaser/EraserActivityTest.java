/*
 * Robolectric tests that drive EraserActivity only through its views and touch input. start writes
 * a picture to the cache folder and launches the screen with that file's Uri. load then waits
 * until the drawing view exists. Each test picks a tool button before dragging, since touches are
 * read by the active tool. Checks read pixels from the drawing view's shown bitmap and the undo
 * and redo counters. Fills, undo and redo show a progress dialog, so settle must follow them
 * before any pixel is read. The fields a and d are set again in every test by start and load.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The eraser screen through its own views. The test picture is 320 x 320; with its 42 px margin
 * the screen (320 x 350 usable) shows it at 0.79 scale, 33 px in: the drawing view's pixel (x, y)
 * is the picture's ((x - 33) / 0.79, (y - 33) / 0.79), and the centre is the centre. The brush
 * and the lasso work OFF px above the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    /**
     * Touch y values add OFF so the point the tool uses lands on the y that is meant. The brush
     * test sets the offset to 0 and drops it.
     */
    private static final int WHITE = Color.WHITE, RED = Color.RED, OFF = 75;
    /**
     * Set by start; every click, slide and history check reads views through it.
     */
    private EraserActivity a;
    /**
     * Stays null until load has run, so drag, touch and px must come after load.
     */
    private BackgroundEraser_DrawingView d;

    /** White, with a red square shown at 128..192. */
    private static Bitmap redSquare() {
        return TestSupport.picture(320, 320, WHITE, 120, 120, 200, 200, RED);
    }

    /**
     * Paints onto b in place and returns that same bitmap, so a rectangle can be added to
     * redSquare() in one expression.
     */
    private static Bitmap rect(Bitmap b, int l, int t, int r, int bottom, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(b).drawRect(l, t, r, bottom, paint);
        return b;
    }

    private void start(Bitmap picture) throws IOException {
        // Every test overwrites the same in.png, so no picture carries over from an earlier test.
        File file = TestSupport.write(picture, new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png"));
        // setup() takes the activity through create, start and resume, so the import is already
        // under way when this returns.
        a = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
    }

    /** Lets the import run until the drawing view is in. */
    private void load() {
        // Moves the main looper's clock a second forward so posted and delayed work runs, then
        // polls the field, which may be filled after more work ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor(() -> a.drawingView != null);
        d = a.drawingView;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until the progress dialog of a fill, undo or redo is gone. */
    private void settle() {
        // Relies on the fill, undo or redo having shown a dialog that is now the latest one. If an
        // older dialog that is already gone were the latest, this would return at once.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds one event with a pointer for each (x, y) pair, ids 0, 1, ... in order. For example,
     * event(ACTION_MOVE, 120, 160, 200, 160) has two fingers, at (120, 160) and (200, 160). An odd
     * last value is dropped.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta and button state, device, edge flags, source and flags are
        // all 0, and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger through the points on the drawing view (one point: a tap), a frame drawn after each event. */
    private void drag(float... xy) {
        // The first pair is sent as DOWN and the rest as MOVE. UP then repeats the last pair, so a
        // single pair makes a tap at one spot.
        for (int i = 0; i < xy.length; i += 2) {
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private void touch(int action, float x, float y) {
        d.dispatchTouchEvent(event(action, x, y));
        // Drawing into a throwaway 1 x 1 bitmap runs the view's draw code as a real frame would,
        // without a window.
        d.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** Taps the slider at the fraction of its width. */
    private void slide(int id, float at) {
        SeekBar bar = a.findViewById(id);
        // x is the fraction of the width, so 0 hits the left end, 0.5 the middle and 1 the right
        // end. y 5 keeps the touch inside the bar.
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at * bar.getWidth(), 5));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, at * bar.getWidth(), 5));
    }

    /** The shown pixel of the drawing view. */
    private int px(int x, int y) {
        // Coordinates are in the view's bitmap. 0 is fully transparent, which the tests read as
        // erased.
        return ((BitmapDrawable) d.getDrawable()).getBitmap().getPixel(x, y);
    }

    private void history(String undo, boolean canUndo, String redo, boolean canRedo) {
        assertEquals(undo, a.undoText.getText().toString());
        assertEquals(canUndo, a.undoBtn.isEnabled());
        assertEquals(redo, a.redoText.getText().toString());
        assertEquals(canRedo, a.redoBtn.isEnabled());
    }

    /**
     * A tap at view (60, 160) is picture (34, 161), which is white, so only white goes. px(80, 80)
     * is picture (60, 60), inside the grey square. The grey is 55 off white on each channel, above
     * the first threshold but within 90, so the second fill also takes it. Red, 255 off on two
     * channels, stays.
     */
    @Test
    public void autoTapClearsTheSimilarColourAndTheThresholdSliderRedoesIt() throws IOException {
        int grey = Color.rgb(200, 200, 200);
        start(rect(redSquare(), 20, 20, 100, 100, grey));
        load();
        click(R.id.auto_btn);
        drag(60, 160 + OFF);
        settle();
        assertEquals(0, px(250, 250));
        assertEquals(grey, px(80, 80));
        assertEquals(RED, px(160, 160));

        slide(R.id.threshold_seekbar, 1); // threshold 90
        settle();
        assertEquals(0, px(80, 80));
        assertEquals(0, px(250, 250));
        assertEquals(RED, px(160, 160));
    }

    /**
     * The stroke runs along view row 160. Row 185 is 25 px from it and inside the 31 px
     * half-width, so it is erased. Row 200 is picture row 211, below the red square and outside
     * the brush, so it is still white.
     */
    @Test
    public void eraseBrushFollowsTheRadiusAndOffsetSliders() throws IOException {
        start(redSquare());
        load();
        click(R.id.erase_btn);
        slide(R.id.offset_seekbar, 0.5f); // offset 0: under the finger
        slide(R.id.radius_seekbar, 1); // 62 px wide
        drag(60, 160, 260, 160);
        assertEquals(0, px(160, 160));
        assertEquals(0, px(160, 185));
        assertEquals(WHITE, px(160, 200));
    }

    /**
     * The erase stroke clears view row 160 from x 60 to 260, and restore then paints it back only
     * from x 140. That brings red back at x 160 and white at x 250 (picture x 274), while x 80
     * stays cleared.
     */
    @Test
    public void restoreBrushBringsTheOriginalPixelsBack() throws IOException {
        start(redSquare());
        load();
        click(R.id.erase_btn);
        drag(60, 160 + OFF, 260, 160 + OFF);
        click(R.id.restore_btn);
        assertEquals(View.VISIBLE, a.previewImage.getVisibility());
        drag(140, 160 + OFF, 260, 160 + OFF);
        assertEquals(RED, px(160, 160));
        assertEquals(WHITE, px(250, 160));
        assertEquals(0, px(80, 160));
    }

    /**
     * The lasso square at view 100..220 is picture 85..237. It holds the red square and a white
     * rim, so both red at 160 and white at 110 are cleared. View 60 is outside it and stays white.
     */
    @Test
    public void lassoInsideCutClearsTheDrawnRegionAndWarnsWithoutAPath() throws IOException {
        start(redSquare());
        load();
        click(R.id.lasso_btn);
        click(R.id.inside_cut_lay);
        assertEquals(a.getString(R.string.warn_draw_path), ShadowToast.getTextOfLatestToast());
        drag(100, 100 + OFF, 220, 100 + OFF, 220, 220 + OFF, 100, 220 + OFF);
        click(R.id.inside_cut_lay);
        assertEquals(0, px(160, 160));
        assertEquals(0, px(110, 110));
        assertEquals(WHITE, px(60, 60));
    }

    /**
     * The two fingers start 40 px apart and end 80 px apart, so the span doubles and the layout's
     * scale is 2.
     */
    @Test
    public void zoomPinchScalesTheImageAndTheBrushKeepsItsScreenSize() throws IOException {
        start(redSquare());
        load();
        click(R.id.zoom_btn);
        View rel = a.mainRel;
        rel.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 140, 160));
        rel.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 160, 180, 160));
        rel.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 160, 200, 160));
        rel.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 160, 200, 160));
        rel.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 160));
        assertEquals(2f, rel.getScaleX(), 0.01f);

        click(R.id.erase_btn);
        // OFF / 2 is 37 in integer math, so the finger is at y 197 and the halved offset puts the
        // brush near row 160. The cleared band covers 157..163 but not 152 or 168.
        drag(60, 160 + OFF / 2, 260, 160 + OFF / 2); // brush and offset halve in the 2x view
        assertEquals(0, px(160, 163));
        assertEquals(0, px(160, 157));
        assertEquals(RED, px(160, 168));
        assertEquals(RED, px(160, 152));
    }

    /**
     * View row 100 is picture row 85, white above the square, and row 220 is picture row 237,
     * white below it. Undo removes only the second stroke, so row 220 is white again while row 100
     * stays cleared.
     */
    @Test
    public void undoAndRedoStepThroughStrokesWithTheirCounts() throws IOException {
        start(redSquare());
        load();
        click(R.id.erase_btn);
        history("0", false, "0", false);
        drag(60, 100 + OFF, 260, 100 + OFF);
        drag(60, 220 + OFF, 260, 220 + OFF);
        history("2", true, "0", false);

        click(R.id.btn_undo);
        settle();
        history("1", true, "1", true);
        assertEquals(0, px(160, 100));
        assertEquals(WHITE, px(160, 220));

        click(R.id.btn_redo);
        settle();
        history("2", true, "0", false);
        assertEquals(0, px(160, 220));
    }

    /**
     * Clicking a tool before load finishes only shows the import warning. Each of five backdrop
     * clicks must show the next tile scaled to the screen size, and the static index then reads 1,
     * so the cycle has wrapped. Back asks first and finishes only after the positive button.
     */
    @Test
    public void backdropCyclesFiveTilesToolsWaitForTheImportAndBackAsks() throws IOException {
        start(redSquare());
        click(R.id.auto_btn);
        assertEquals(a.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
        load();
        int[] tiles = {R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};
        ImageView backdrop = a.findViewById(R.id.tbg_img);
        for (int tile : tiles) {
            click(R.id.btn_bg);
            Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(a.getResources(), tile),
                    a.screenWidth, a.screenHeight, true);
            assertTrue(((BitmapDrawable) backdrop.getDrawable()).getBitmap().sameAs(expected));
        }
        assertEquals(1, EraserActivity.bgIndex);

        click(R.id.btn_back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do You Want to Close?", shadowOf(ask).getMessage().toString());
        assertFalse(a.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted, which the finishing check needs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /**
     * The saved cut-out is shown at the picture's own 320 x 320, so rows are checked in picture
     * coordinates: row 135 is inside the erased band, row 180 is red below it and (20, 20) is an
     * untouched white corner.
     */
    @Test
    public void saveOpensTheFeatherScreenWithTheCutOut() throws IOException {
        start(redSquare());
        load();
        click(R.id.erase_btn);
        drag(60, 140 + OFF, 260, 140 + OFF); // picture rows 122..147
        click(R.id.btn_bg);
        click(R.id.btn_bg);
        Bitmap backdrop = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.tbg_img)).getDrawable()).getBitmap();
        click(R.id.save_image_btn);
        // Consumes the queued start, so its intent can launch the feather screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());

        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) feather.findViewById(R.id.main_img)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertEquals(0, shown.getPixel(160, 135));
        assertEquals(RED, shown.getPixel(160, 180));
        assertEquals(WHITE, shown.getPixel(20, 20));
        // The feather screen's backdrop is the tile the eraser showed.
        Bitmap featherBackdrop = ((BitmapDrawable) ((ImageView) feather.findViewById(R.id.tbg_img)).getDrawable()).getBitmap();
        assertEquals(backdrop.getPixel(10, 10), featherBackdrop.getPixel(10, 10));
    }

    /**
     * The fill is a history step of its own, so undoing the stroke replays the fill and keeps (60,
     * 60) cleared. A new stroke at view row 185 leaves two undo steps and no redo steps. A later
     * undo and redo brings back only that stroke, and row 160 stays red.
     */
    @Test
    public void historyReplaysFillsAndANewStrokeDropsTheRedoSteps() throws IOException {
        start(redSquare());
        load();
        click(R.id.auto_btn);
        drag(60, 60 + OFF);
        settle();
        click(R.id.erase_btn);
        drag(60, 160 + OFF, 260, 160 + OFF);
        click(R.id.btn_undo);
        settle();
        assertEquals(0, px(60, 60)); // the fill is replayed
        assertEquals(RED, px(160, 160));

        drag(140, 185 + OFF, 180, 185 + OFF);
        history("2", true, "0", false);
        click(R.id.btn_undo);
        settle();
        click(R.id.btn_redo);
        settle();
        assertEquals(0, px(160, 185));
        assertEquals(RED, px(160, 160));
    }

    /**
     * Taking the background (100, 100, 100) as reference, the four blocks differ by (30, 30, 0),
     * (31, 0, 0), (10, 10, 0) and (0, 0, 11). At threshold 30 only the 31 block stays, so the test
     * holds at exactly 30 and fails at 31. At 10 only the (10, 10, 0) block goes. View x 85, 140,
     * 196 and 251 at row 172 fall in the four blocks.
     */
    @Test
    public void autoEraseTakesColoursWithinTheThresholdOnEachChannel() throws IOException {
        Bitmap picture = TestSupport.picture(320, 320, Color.rgb(100, 100, 100), 40, 100, 90, 250, Color.rgb(130, 70, 100));
        rect(picture, 110, 100, 160, 250, Color.rgb(131, 100, 100));
        rect(picture, 180, 100, 230, 250, Color.rgb(110, 90, 100));
        rect(picture, 250, 100, 300, 250, Color.rgb(100, 100, 111));
        start(picture);
        load();
        click(R.id.auto_btn);
        // View (49, 49) is picture (20, 20), in the background.
        drag(49, 49 + OFF);
        settle(); // threshold 30
        assertEquals(0, px(85, 172));
        assertEquals(Color.rgb(131, 100, 100), px(140, 172));
        assertEquals(0, px(196, 172));
        assertEquals(0, px(251, 172));

        slide(R.id.threshold_seekbar, 0); // threshold 10, again from the picture before the fill
        settle();
        assertEquals(Color.rgb(130, 70, 100), px(85, 172));
        assertEquals(Color.rgb(131, 100, 100), px(140, 172));
        assertEquals(0, px(196, 172));
        assertEquals(Color.rgb(100, 100, 111), px(251, 172));
    }

    /**
     * Outside cut keeps the lasso's red and white and clears view 60. The inside cut that follows
     * starts from the picture before the lasso, so view 60 is white again. Undo and redo then move
     * between those two results.
     */
    @Test
    public void lassoSideFollowsTheLastChoiceAndHistoryReplaysIt() throws IOException {
        start(redSquare());
        load();
        click(R.id.lasso_btn);
        drag(100, 100 + OFF, 220, 100 + OFF, 220, 220 + OFF, 100, 220 + OFF);
        click(R.id.outside_cut_lay);
        assertEquals(RED, px(160, 160));
        assertEquals(WHITE, px(110, 110));
        assertEquals(0, px(60, 60));

        click(R.id.inside_cut_lay); // cut again from the picture before the lasso
        assertEquals(0, px(160, 160));
        assertEquals(WHITE, px(60, 60));
        click(R.id.btn_undo);
        settle();
        assertEquals(RED, px(160, 160));
        click(R.id.btn_redo);
        settle();
        assertEquals(0, px(160, 160));
        assertEquals(WHITE, px(60, 60));
    }
}
