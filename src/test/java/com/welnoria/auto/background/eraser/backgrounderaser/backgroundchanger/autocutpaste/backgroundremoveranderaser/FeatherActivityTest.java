/*
 * Tests FeatherActivity, which gets its input from EraserActivity's static fields rather than its
 * intent, so open fills them before each build. Checks cover the edge slider, dragging the
 * cut-out, the two save rows and buildFeatheredMask. A save ends when the next screen starts, and
 * the result is read from the static FeatherActivity.savedFile. Because these statics outlive a
 * test, every test calls open first.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Feather screen: edge slider, drag, save, add background. */
@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {

    /**
     * Opens the feather screen as the eraser leaves it: a 200 x 200 blue photo with a green
     * square (50..150), and its cut-out, the green square alone.
     */
    private static FeatherActivity open() throws Exception {
        // Written to external storage because the failed-save test deletes this file through
        // importedUri to make the add-background save fail.
        File photo = TestSupport.write(TestSupport.picture(200, 200, Color.BLUE, 50, 50, 150, 150, Color.GREEN),
                new File(Environment.getExternalStorageDirectory(), "photo.png"));
        EraserActivity.importedUri = Uri.fromFile(photo);
        EraserActivity.imageWidth = 200;
        EraserActivity.imageHeight = 200;
        // Same layout as the photo, with everything outside the green square transparent.
        EraserActivity.finalBitmap = TestSupport.picture(200, 200, Color.TRANSPARENT, 50, 50, 150, 150, Color.GREEN);
        EraserActivity.bgIndex = 1;
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        // Runs work posted during setup, such as showing the first images.
        shadowOf(Looper.getMainLooper()).idle();
        return feather;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        // Single-pointer event; it is recycled after dispatch since the test has no further use
        // for it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts a finger on the slider at x and lifts it there. */
    private static void slide(SeekBar bar, float x) {
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** Taps the save button, then the save dialog's row, and waits for the next screen. */
    private static Intent save(FeatherActivity feather, int row) {
        // The latest dialog after the click is the save dialog, and its row picks how to save.
        feather.findViewById(R.id.save_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // peek leaves the start queued, so the return below can still consume it after the file
        // checks.
        TestSupport.waitFor(() -> shadowOf(feather).peekNextStartedActivity() != null);
        // Photo_ followed by digits with a .png extension.
        assertTrue(FeatherActivity.savedFile.getName().matches("Photo_\\d+\\.png"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser"),
                FeatherActivity.savedFile.getParentFile());
        return shadowOf(feather).getNextStartedActivity();
    }

    private static Bitmap read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // decodeStream yields null if the file is not a picture, so a later getWidth would
            // fail with a NullPointerException.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Sliding to the far end sets progress 30. The feathered image replaces the shown one later,
     * hence the wait. x 55 is 5 px inside the edge and faded below half alpha. Progress 0 shows
     * the original instance again. Dragging from (100, 100) to (130, 140) moves the view by the
     * finger's (30, 40).
     */
    @Test
    public void edgeSliderFeathersAndZeroRestoresAndDragMovesTheCutout() throws Exception {
        FeatherActivity feather = open();
        ImageView main = feather.findViewById(R.id.main_img);
        assertSame(EraserActivity.finalBitmap, shown(main));
        assertNotNull(((ImageView) feather.findViewById(R.id.tbg_img)).getDrawable()); // the backdrop

        SeekBar bar = feather.findViewById(R.id.seekbar);
        slide(bar, bar.getWidth());
        assertEquals(30, bar.getProgress());
        TestSupport.waitFor(() -> shown(main) != EraserActivity.finalBitmap);
        Bitmap feathered = shown(main);
        assertEquals(Color.GREEN, feathered.getPixel(100, 100));
        assertEquals(0, Color.alpha(feathered.getPixel(10, 10)));
        assertTrue(Color.alpha(feathered.getPixel(55, 100)) < 128); // opaque in the cut-out, faded here

        slide(bar, 0);
        assertSame(EraserActivity.finalBitmap, shown(main));

        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        touch(main, MotionEvent.ACTION_MOVE, 130, 140);
        touch(main, MotionEvent.ACTION_UP, 130, 140);
        assertEquals(30, main.getTranslationX(), 0.01);
        assertEquals(40, main.getTranslationY(), 0.01);
    }

    /**
     * The home intent carries the file's path under "path", and the toast ends with that path. 60
     * % of 200 is 120, so the photo's centre 100 lands at 60, which is green. (5, 5) is clear.
     */
    @Test
    public void saveWritesThePngAndGoesHomeWithAToast() throws Exception {
        FeatherActivity feather = open();
        Intent home = save(feather, R.id.btn_save_png);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        String path = FeatherActivity.savedFile.getPath();
        assertEquals(path, home.getStringExtra("path"));
        assertEquals(feather.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());

        Bitmap png = read(FeatherActivity.savedFile); // 60 % of the photo's size
        assertEquals(120, png.getWidth());
        assertEquals(120, png.getHeight());
        assertEquals(0, Color.alpha(png.getPixel(5, 5)));
        assertEquals(Color.GREEN, png.getPixel(60, 60));
    }

    /**
     * This row saves at the photo's full 200 px. The editor's canvas is drawn to a bitmap: it has
     * the preset's size, the cut-out is centred at its middle, and the corners, inset by 2 px,
     * match the preset.
     */
    @Test
    public void addBackgroundSavesThenShowsTheCutoutCentredOnAPreset() throws Exception {
        FeatherActivity feather = open();
        Intent editor = save(feather, R.id.btn_add_bg);
        assertEquals(AddBackgroundActivity.class.getName(), editor.getComponent().getClassName());
        Bitmap png = read(FeatherActivity.savedFile);
        assertEquals(200, png.getWidth());
        assertEquals(Color.GREEN, png.getPixel(100, 100));

        AddBackgroundActivity add = Robolectric.buildActivity(AddBackgroundActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preset = add.findViewById(R.id.image);
        View canvasView = add.findViewById(R.id.rel);
        Bitmap seen = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(seen));
        Bitmap bg = ((BitmapDrawable) preset.getDrawable()).getBitmap();
        assertEquals(bg.getWidth(), seen.getWidth());
        assertEquals(bg.getHeight(), seen.getHeight());
        assertEquals(Color.GREEN, seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2));
        for (int[] p : new int[][]{{2, 2}, {seen.getWidth() - 3, seen.getHeight() - 3}}) {
            assertEquals(bg.getPixel(p[0], p[1]), seen.getPixel(p[0], p[1]));
        }
    }

    /**
     * The link leads under a regular file, so no folder can be made at that path. Deleting the
     * link and the photo then makes the add-background save fail a second way. The default handler
     * gathers exceptions from any thread and is cleared in finally so later tests are not
     * affected. The empty list shows nothing was thrown.
     */
    @Test
    public void aFailedSaveClosesItsProgressAndTheAppRuns() throws Exception {
        // A broken link stands where the folder goes: the save says it cannot make the folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser");
        File file = new File(Environment.getExternalStorageDirectory(), "file");
        file.createNewFile();
        Files.createSymbolicLink(folder.toPath(), new File(file, "folder").toPath());
        FeatherActivity feather = open();
        awaitFailedSave(feather, R.id.btn_save_png);
        assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());

        // The photo was deleted before it is added to a background: every try fails, and the save ends.
        folder.delete();
        new File(EraserActivity.importedUri.getPath()).delete();
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            awaitFailedSave(feather, R.id.btn_add_bg);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(new ArrayList<>(), crashes);
    }

    /** Taps save and the row; waits for the progress to close with no next screen. */
    private static void awaitFailedSave(FeatherActivity feather, int row) throws InterruptedException {
        // After the row is clicked, the latest dialog is the save's progress dialog, which must
        // close even when the save fails.
        feather.findViewById(R.id.save_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        // Gives the failed save's remaining work time to post to the main thread, and idle runs
        // it, so the toast and any start are in place before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(feather).getNextStartedActivity());
    }

    /**
     * For each radius the bounds are: alpha at x 45, outside the edge, then alpha at x 60, inside
     * it, with the upper inside bound exclusive. Radius 1 gives at most 2 and at least 254. Radius
     * 30 gives at most 16 and 60..99. The last three checks show the method returns a new bitmap
     * and leaves the cut-out as it was.
     */
    @Test
    public void featherMaskSoftensFurtherInWithRadiusAndLeavesTheCutoutAlone() throws Exception {
        FeatherActivity feather = open();
        Bitmap cutout = EraserActivity.finalBitmap;
        // Along row 100 the cut-out's edge is at x 50. Radius 1 keeps it hard; larger radii fade
        // it further in; the middle stays the photo's green and far outside stays clear.
        int[] radii = {1, 10, 30};
        int[][] limits = {{0, 2, 254, 256}, {0, 10, 180, 240}, {0, 16, 60, 100}}; // at x 45 and x 60
        for (int i = 0; i < radii.length; i++) {
            Bitmap b = feather.buildFeatheredMask(cutout, radii[i]);
            int out = Color.alpha(b.getPixel(45, 100));
            int in = Color.alpha(b.getPixel(60, 100));
            assertTrue(radii[i] + ": " + out, out >= limits[i][0] && out <= limits[i][1]);
            assertTrue(radii[i] + ": " + in, in >= limits[i][2] && in < limits[i][3]);
            assertEquals(Color.GREEN, b.getPixel(100, 100));
            assertEquals(0, Color.alpha(b.getPixel(10, 10)));
        }
        assertSame(cutout, EraserActivity.finalBitmap);
        assertEquals(0, Color.alpha(cutout.getPixel(49, 100)));
        assertEquals(Color.GREEN, cutout.getPixel(50, 100));
    }
}
