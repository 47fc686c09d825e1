package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: pictures with known colour regions, and waiting for the app's threads. */
final class TestSupport {
    private TestSupport() {
    }

    /** A w x h picture of one colour, with a rectangle of another colour at (l, t, r, b). */
    static Bitmap picture(int w, int h, int color, int l, int t, int r, int b, int rectColor) {
        // Android draws the rectangle with its right and bottom edges exclusive, so it covers
        // columns l to r-1 and rows t to b-1.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(rectColor);
        canvas.drawRect(l, t, r, b, paint);
        return bitmap;
    }

    /** Writes the bitmap to the file (PNG or JPEG by the file's extension) and returns the file. */
    static File write(Bitmap bitmap, File file) throws IOException {
        // The file must have a parent directory, or getParentFile gives null and this throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension check is case-sensitive, so ".PNG" writes a JPEG. JPEG is lossy and
            // drops alpha, so exact colours survive only in PNG. Quality 100 only affects JPEG.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, letting the app's worker threads run. */
    static void waitFor(BooleanSupplier condition) {
        // The test fails after 20 seconds rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks that worker threads have posted to the main thread. The sleep then
            // gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
