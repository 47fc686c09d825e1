/*
 * Robolectric tests that drive the background editor through its own buttons and activity results.
 * They then check what the editor draws, which views it adds to its text container and what it
 * writes to storage. Helpers open the activity and run its queued main-looper work, render a view
 * into a bitmap for pixel checks with a tolerance, send synthetic touches, and hand results back
 * as if another app had answered a request. A ContentProvider registered under the media store
 * authority in the first test answers each call with a file Uri built from the path it is given.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The background editor: backgrounds, stickers, cut-outs, text boxes and save. */
@RunWith(RobolectricTestRunner.class)
public class AddBackgroundActivityTest {
    /** Opens the editor as home (fromMain) or the feather screen does, and lets its start-up posts run. */
    private static AddBackgroundActivity open(boolean fromMain) {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views are laid out and have sizes, which shot() and the size checks depend on.
        AddBackgroundActivity a = Robolectric.buildActivity(AddBackgroundActivity.class,
                new Intent().putExtra("fromMain", fromMain)).setup().visible().get();
        // Work the activity posts during start-up runs only when the main looper is idled, so
        // lists and containers may not be filled before this call.
        idle(0);
        return a;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs each task due by then, so delayed work
        // such as an animation end runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the view shows, as drawn on screen. */
    private static Bitmap shot(View v) {
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void assertColor(int expected, int actual) {
        // Sums the absolute differences of all four channels, alpha included, and passes below 24.
        // For example, 0xFFB23A1A against 0xFFB03C1A differs by 2 + 2 + 0 + 0 = 4, so small
        // blending or compression shifts are tolerated.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) + Math.abs(Color.alpha(expected) - Color.alpha(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d < 24);
    }

    private static void touch(View v, int action, float x, float y, long t) {
        // The down time is fixed at 1000 and the event time is 1000 + t, so t orders the events of
        // a gesture. The final 0 is the meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + t, action, x, y, 0));
    }

    private static void tap(View v, long t) {
        // Down and up come 50 ms apart at the same point; the text box test calls this twice, 100
        // ms apart, for its double tap.
        touch(v, MotionEvent.ACTION_DOWN, 100, 100, t);
        touch(v, MotionEvent.ACTION_UP, 100, 100, t + 50);
    }

    private static Uri file(Bitmap picture, String name) throws Exception {
        // Writes the picture into the app's cache directory and returns a file Uri for it, which
        // the tests pass back as the gallery result's data.
        return Uri.fromFile(TestSupport.write(picture, new File(RuntimeEnvironment.getApplication().getCacheDir(), name)));
    }

    /** Hands the request the activity made to the app that would answer it, and its answer back. */
    private static void answer(Activity a, IntentForResult request, Intent data) {
        // Sends RESULT_OK with the data against the exact intent of the request, so the activity
        // receives the request code it used, then runs the work that posts.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle(0);
    }

    /** Plays the system's media provider: a file's scan answers with the file's own Uri. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name and extras are ignored; only the path decides the Uri put under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only call is given real behaviour here: query, getType and insert return null, and
         * delete and update change nothing and return 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void presetColourGalleryAndCameraEachBecomeTheBackground() throws Exception {
        // Registers MediaProvider under MediaStore's authority, so any call the activity makes
        // there reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Clears the static field before opening, so the editor starts with no result bitmap.
        FeatherActivity.resultBitmap = null;
        AddBackgroundActivity a = open(false);
        // Opened with fromMain false, the editor shows its background scroller.
        assertEquals(View.VISIBLE, a.bgScroll.getVisibility());

        a.findViewById(R.id.b2).performClick();
        idle(0);
        // b2 (64 x 96) fills the canvas's height and keeps its shape.
        assertEquals(a.mainLayout.getHeight() * 64 / 96, a.canvasLayout.getWidth(), 1);
        // Checks a pixel just inside the corner, away from any edge blending.
        assertColor(0xFFB23A1A, shot(a.canvasLayout).getPixel(3, 3));

        a.findViewById(R.id.colorback).performClick();
        // The latest alert dialog is the picker the click opened; its positive button accepts the
        // starting colour, which the check below expects to be white.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // A plain colour makes the canvas span the full width of the main layout.
        assertEquals(a.mainLayout.getWidth(), a.canvasLayout.getWidth());
        assertColor(Color.WHITE, shot(a.canvasLayout).getPixel(3, 3));

        a.findViewById(R.id.gal1).performClick();
        // 9072 is the gallery request code; answer() must send its result against this same
        // request.
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9072, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The 40 x 20 picture is green, with the rectangle from (20, 0) to (40, 20) red, so its
        // left half is green and its right half red.
        answer(a, gallery, new Intent().setData(file(TestSupport.picture(40, 20, Color.GREEN, 20, 0, 40, 20, Color.RED), "g.png")));
        Bitmap shown = shot(a.canvasLayout);
        assertEquals(a.mainLayout.getWidth(), shown.getWidth());
        // At full width with a 2:1 shape, a 320 px wide canvas is 160 px high, so row 80 is the
        // middle, x 40 lies in the green half and x 280 in the red half.
        assertEquals(shown.getWidth() / 2, shown.getHeight());
        assertColor(Color.GREEN, shown.getPixel(40, 80));
        assertColor(Color.RED, shown.getPixel(280, 80));

        // A new install: no .temp folder for the camera's photo yet.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser/.temp").exists());
        a.findViewById(R.id.cam1).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(9062, camera.requestCode);
        // EXTRA_OUTPUT is where the camera app is told to write. The test writes the photo to that
        // file itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(output.getPath()).isFile()); // made, with its folder, for the camera to write
        // A 20 x 40 portrait picture, yellow in its top square and blue below, written over the
        // file the activity created.
        TestSupport.write(TestSupport.picture(20, 40, Color.BLUE, 0, 0, 20, 20, Color.YELLOW), new File(output.getPath()));
        // The camera result carries no data, so the activity must read the photo from the output
        // file.
        answer(a, camera, new Intent());
        shown = shot(a.canvasLayout);
        // A tall picture fills the canvas height; rows 100 and 320 are expected to fall in its
        // yellow top and blue bottom halves.
        assertEquals(a.mainLayout.getHeight(), shown.getHeight());
        assertColor(Color.YELLOW, shown.getPixel(shown.getWidth() / 2, 100));
        assertColor(Color.BLUE, shown.getPixel(shown.getWidth() / 2, 320));
    }

    @Test
    public void stickersAreAddedMovedSelectedAndDeleted() {
        // Opened with fromMain true, as from the home screen.
        AddBackgroundActivity a = open(true);
        a.findViewById(R.id.btn_sticker).performClick();
        idle(0);
        assertEquals(View.VISIBLE, a.stickerRecycler.getVisibility());
        // Each of the first two cells adds one sticker in click order, so container child 0 comes
        // from the first cell.
        a.stickerRecycler.getChildAt(0).performClick();
        a.stickerRecycler.getChildAt(1).performClick();
        View first = a.textContainer.getChildAt(0);
        assertEquals(R.drawable.st50, shadowOf(((ImageView) first).getDrawable()).getCreatedFromResId());
        assertEquals(2, a.textContainer.getChildCount());

        // A one-finger drag on the first sticker moves it and selects it.
        touch(first, MotionEvent.ACTION_DOWN, 50, 50, 0);
        assertEquals(View.VISIBLE, a.deleteButton.getVisibility());
        touch(first, MotionEvent.ACTION_MOVE, 70, 80, 10);
        touch(first, MotionEvent.ACTION_UP, 70, 80, 20);
        // The translation equals the finger's move, (70 - 50, 80 - 50) = (20, 30), so a one-finger
        // drag moves the sticker one to one.
        assertEquals(20, first.getTranslationX(), 0.01);
        assertEquals(30, first.getTranslationY(), 0.01);

        // Delete removes the selected sticker once its animation has played.
        a.deleteButton.performClick();
        assertEquals(View.INVISIBLE, a.deleteButton.getVisibility());
        // Idling 400 ms lets the delete animation finish; the child count is checked only after
        // that.
        idle(400);
        assertEquals(1, a.textContainer.getChildCount());
        // The remaining child is the second sticker.
        assertEquals(R.drawable.st51, shadowOf(((ImageView) a.textContainer.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cutoutTabImportsASavedCutoutOrSaysThereIsNone() throws Exception {
        // The cut-out tab lists this DCIM folder.
        File CUTOUTS = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser");
        // A 30 x 30 transparent picture with a red square from (10, 10) to (20, 20).
        TestSupport.write(TestSupport.picture(30, 30, Color.TRANSPARENT, 10, 10, 20, 20, Color.RED), new File(CUTOUTS, "Photo_1.png"));
        // Deletes every other entry, so exactly one cut-out is listed.
        for (File f : CUTOUTS.listFiles()) {
            if (!f.getName().equals("Photo_1.png")) f.delete();
        }
        AddBackgroundActivity a = open(true);
        assertEquals(View.VISIBLE, a.cutoutRecycler.getVisibility());
        assertEquals(View.INVISIBLE, a.noImageText.getVisibility());
        assertEquals(1, a.cutoutRecycler.getChildCount());
        a.cutoutRecycler.getChildAt(0).performClick();
        // The import completes after the click, so the test polls for the child rather than
        // checking at once.
        TestSupport.waitFor(() -> a.textContainer.getChildCount() == 1);
        Bitmap imported = ((BitmapDrawable) ((ImageView) a.textContainer.getChildAt(0)).getDrawable()).getBitmap();
        assertColor(Color.RED, imported.getPixel(imported.getWidth() / 2, imported.getHeight() / 2));
        // Pixel (1, 1) lies outside the red square, so the cut-out's transparency must survive the
        // import.
        assertEquals(Color.TRANSPARENT, imported.getPixel(1, 1));

        new File(CUTOUTS, "Photo_1.png").delete();
        // A second editor, opened after the file is gone, must show the no-image text over an
        // empty list.
        AddBackgroundActivity empty = open(true);
        assertEquals(0, empty.cutoutRecycler.getChildCount());
        assertEquals(View.VISIBLE, empty.noImageText.getVisibility());
    }

    @Test
    public void textBoxComesFromTheEditorIsEditedByDoubleTapAndDeletedByItsHandle() {
        AddBackgroundActivity a = open(true);
        a.findViewById(R.id.btn_text).performClick();
        // The text button starts the text editor for a result.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BackgroundEraser_TextActivity.class.getName(), request.intent.getComponent().getClassName());
        // Runs the real editor on the request and returns its result; font row 2 is expected to be
        // font3.ttf.
        answer(a, request, edit(request.intent, "Hello Bars", 2));
        BackgroundEraser_AutofitTextRel box = (BackgroundEraser_AutofitTextRel) a.textContainer.getChildAt(0);
        assertEquals("Hello Bars", box.getText());
        assertEquals("font3.ttf", box.getTextInfo().getFontPath());
        assertFitsWhole(box);

        // Two taps 100 ms apart reopen the editor, with the current text passed in the "text"
        // extra.
        tap(box, 0);
        tap(box, 100);
        request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("Hello Bars", request.intent.getStringExtra("text"));
        // Font -1 taps no font, so the earlier font3.ttf must remain.
        answer(a, request, edit(request.intent, "World", -1));
        // The edit updates the same box rather than adding a second one.
        assertEquals(1, a.textContainer.getChildCount());
        assertEquals("World", box.getText());
        assertEquals("font3.ttf", box.getTextInfo().getFontPath());
        assertFitsWhole(box);

        // The scale handle of a box turned a quarter: a drag of (30, 40) is 40 along the box and 30 across it.
        box.setRotation(90);
        int width = box.getWidth(), height = box.getHeight();
        touch(box.scaleImageView, MotionEvent.ACTION_DOWN, 0, 0, 500);
        touch(box.scaleImageView, MotionEvent.ACTION_MOVE, 30, 40, 510);
        touch(box.scaleImageView, MotionEvent.ACTION_UP, 30, 40, 520);
        // The expected change is twice the drag: the width grows by 2 x 40 = 80 and the height
        // shrinks by 2 x 30 = 60, with 2 px slack.
        assertEquals(width + 80, box.getLayoutParams().width, 2);
        assertEquals(height - 60, box.getLayoutParams().height, 2);
        // Rotation is reset so the next touch lands on an unrotated box.
        box.setRotation(0);

        // The touched box shows its handles again; a tap on its delete handle removes it.
        assertEquals(View.VISIBLE, box.deleteImageView.getVisibility());
        // The touch at (20, 20) is expected to land on the delete handle.
        touch(box, MotionEvent.ACTION_DOWN, 20, 20, 1000);
        touch(box, MotionEvent.ACTION_UP, 20, 20, 1050);
        // Removal waits for an animation, so 400 ms pass before the count is checked.
        idle(400);
        assertEquals(0, a.textContainer.getChildCount());
    }

    /** The text shrinks to fit the box whole: within its height, each line ending at a space or the text's end. */
    private static void assertFitsWhole(BackgroundEraser_AutofitTextRel box) {
        // Gives 100 ms for posted layout and text fitting to run before the layout is read.
        idle(100);
        android.text.Layout layout = box.textView.getLayout();
        String text = box.getText();
        assertTrue(box.textView.getTextSize() < 200);
        // The laid-out text must fit within the view's height.
        assertTrue(layout.getHeight() <= box.textView.getHeight());
        for (int line = 0; line < layout.getLineCount(); line++) {
            int end = layout.getLineEnd(line);
            // Each line must end at the text's end or just after a space, so no word is split; for
            // "Hello Bars", a break is allowed only after "Hello ".
            assertTrue(text + " broken at " + end, end == text.length() || text.charAt(end - 1) == ' ');
        }
    }

    /** Runs the text editor on the request: types the text, taps the font at that row (none if < 0), Done. */
    private static Intent edit(Intent request, String text, int font) {
        // Built with the request intent, so the editor sees the extras the activity sent.
        BackgroundEraser_TextActivity editor = Robolectric.buildActivity(BackgroundEraser_TextActivity.class, request).setup().visible().get();
        editor.editText.setText(text);
        if (font >= 0) {
            android.widget.ListView list = editor.findViewById(R.id.font_list);
            // performItemClick needs the child view at that row, so the row must be on screen.
            list.performItemClick(list.getChildAt(font), font, font);
        }
        editor.findViewById(R.id.btn_done).performClick();
        // Done must finish with RESULT_OK, and its result intent is what answer() hands back.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    @Test
    public void saveWritesTheTrimmedCanvasWithoutBordersAndOpensTheShareScreen() throws Exception {
        AddBackgroundActivity a = open(true);
        a.findViewById(R.id.gal1).performClick();
        // A picture with transparent edges: only its red middle half is kept.
        answer(a, shadowOf(a).getNextStartedActivityForResult(),
                new Intent().setData(file(TestSupport.picture(40, 40, Color.TRANSPARENT, 10, 10, 30, 30, Color.RED), "t.png")));
        // An empty text box whose border and handles reach past the red square.
        a.findViewById(R.id.btn_text).performClick();
        IntentForResult text = shadowOf(a).getNextStartedActivityForResult();
        // Answers with the request's own extras without running the editor, so the box gets only
        // what the request carried.
        answer(a, text, new Intent().putExtras(text.intent));

        a.findViewById(R.id.btn_save).performClick();
        // Save starts the share screen with the saved file's Uri as its data.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(BackgroundEraser_ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        // The file goes to "Background Eraser" under the external storage root, not under DCIM.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Background Eraser"), saved.getParentFile());
        // The name is eight digits, then three two-digit groups each after an underscore, then
        // .png.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved));
        // 40 px scaled to the 320 px screen width: 8 times 20 px, and the 4 px that scaling blends at each edge.
        assertEquals(168, png.getWidth());
        assertEquals(168, png.getHeight());
        // Checks both diagonals at the near edge, the middle and the far edge, using p and 167 -
        // p.
        for (int p : new int[]{8, 84, 159}) {
            assertColor(Color.RED, png.getPixel(p, p));
            assertColor(Color.RED, png.getPixel(p, 167 - p));
        }

        // A file stands where the folder was: the save fails, says so and stays on the editor.
        for (File f : saved.getParentFile().listFiles()) f.delete();
        saved.getParentFile().delete();
        saved.getParentFile().createNewFile();
        // Clears earlier started activities, so a null below means this save started none.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btn_save).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The failure is reported as a save_error toast.
        assertEquals(a.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutoutListHoldsOnlyPngsNewestFirst() throws Exception {
        // Built but not set up, since loadCutoutImages needs only the instance.
        AddBackgroundActivity a = Robolectric.buildActivity(AddBackgroundActivity.class).get();
        File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim");
        File folder = new File(dcim, "Background Eraser");
        // A missing folder and an empty folder both give an empty list rather than an error.
        assertTrue(a.loadCutoutImages(dcim.getPath()).isEmpty());
        folder.mkdirs();
        assertTrue(a.loadCutoutImages(dcim.getPath()).isEmpty());
        String[] names = {"a.png", "b.PNG", "c.jpg", "e.png"};
        long[] times = {1000000, 3000000, 5000000, 2000000};
        for (int i = 0; i < names.length; i++) {
            File f = TestSupport.write(TestSupport.picture(4, 4, Color.RED, 0, 0, 0, 0, 0), new File(folder, names[i]));
            f.setLastModified(times[i]);
        }
        // A directory named like a png and given the newest time must still be left out.
        new File(folder, "d.png").mkdir();
        new File(folder, "d.png").setLastModified(6000000);
        List<Uri> list = a.loadCutoutImages(dcim.getPath());
        // The extension check ignores case, so b.PNG is kept, and c.jpg is dropped despite its
        // newer time. The rest sort newest first: 3000000, 2000000, 1000000.
        assertEquals(Arrays.asList("b.PNG", "e.png", "a.png"), Arrays.asList(list.stream().map(Uri::getLastPathSegment).toArray()));
    }
}
