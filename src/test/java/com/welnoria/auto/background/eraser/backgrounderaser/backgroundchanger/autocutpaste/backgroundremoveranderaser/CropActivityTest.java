package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Crop screen: Done writes the framed part of the file and returns it; bad files show an error. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Starts the crop screen on the file, taps Done and returns the written picture. */
    private static Bitmap cropWithDefaultFrame(File file) throws Exception {
        BackgroundEraser_CropActivity crop = Robolectric.buildActivity(BackgroundEraser_CropActivity.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        crop.findViewById(R.id.btn_done).performClick();
        // The crop is written and the screen finishes later, so this polls.
        TestSupport.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The same fixed path on every crop, so each crop overwrites the last.
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Background Eraser/.temp/croped_image.jpg");
        assertEquals(Uri.fromFile(out), shadowOf(crop).getResultIntent().getData());
        try (FileInputStream in = new FileInputStream(out)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        // Alpha is ignored, and each colour channel may be off by up to 23 to allow for JPEG loss.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void doneWritesTheFramedPartAndAnUnreadableImageShowsTheError() throws Exception {
        // The default frame leaves a tenth of the picture at each side: here the red border.
        File photo = TestSupport.write(TestSupport.picture(400, 200, Color.RED, 40, 20, 360, 180, Color.BLUE),
                new File(Environment.getExternalStorageDirectory(), "photo.jpg"));
        Bitmap out = cropWithDefaultFrame(photo);
        // A tenth off each side: 400 - 2 x 40 = 320 and 200 - 2 x 20 = 160.
        assertEquals(320, out.getWidth());
        assertEquals(160, out.getHeight());
        // Blue 2 px from every edge shows the frame matches the red border to within 2 px.
        for (int[] p : new int[][]{{2, 2}, {317, 2}, {2, 157}, {317, 157}, {160, 80}}) {
            assertColor(Color.BLUE, out, p[0], p[1]);
        }

        File bad = new File(Environment.getExternalStorageDirectory(), "bad.jpg");
        try (FileOutputStream stream = new FileOutputStream(bad)) {
            stream.write("not an image".getBytes());
        }
        BackgroundEraser_CropActivity crop = Robolectric.buildActivity(BackgroundEraser_CropActivity.class,
                new Intent().setData(Uri.fromFile(bad))).setup().get();
        // An undecodable file shows the error dialog during setup.
        assertEquals(crop.getString(R.string.import_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void frameMapsToFilePixelsOfAnExifRotatedJpeg() throws Exception {
        // Stored 800 x 400 with a blue top-left quarter; EXIF says turn 90 degrees clockwise, so
        // upright it is 400 x 800 with the blue quarter at the top right. The screen shows it
        // smaller; the frame (a tenth in at each side) must map to upright file pixels.
        File photo = TestSupport.write(TestSupport.picture(800, 400, Color.RED, 0, 0, 400, 200, Color.BLUE),
                new File(Environment.getExternalStorageDirectory(), "turned.jpg"));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap out = cropWithDefaultFrame(photo);
        // Up to 2 px of slack for mapping from screen to file pixels.
        assertEquals(320, out.getWidth(), 2);
        assertEquals(640, out.getHeight(), 2);
        // Upright blue is x 200..400, y 0..400; the frame starts at (40, 80).
        assertColor(Color.BLUE, out, 200, 100);
        assertColor(Color.BLUE, out, 300, 300);
        // Output (140, 100) is upright (180, 180), left of the blue quarter. (200, 340) is upright
        // (240, 420), below it.
        assertColor(Color.RED, out, 140, 100);
        assertColor(Color.RED, out, 200, 340);
        assertColor(Color.RED, out, 20, 600);
    }
}
