package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding images from Uris and resources, scaling, trimming and masking.
 */
public class ImageUtils {

    /**
     * Converts density-independent pixels to pixels with the density of the given context,
     * rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // e.g. 12 dp at density 2.625 is 31.5, giving 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap, up or down, to the largest size that fits in width x height while keeping
     * its aspect ratio. Returns null for a null bitmap, or when width or height is not positive.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        // The smaller ratio lets both sides fit; e.g. 400x200 into 100x100 gives 0.25, so 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Sizes are kept at 1 or more for very thin images, and rounding never passes the box.
        int newWidth = Math.max(1, Math.min(width, Math.round(bitmap.getWidth() * scale)));
        int newHeight = Math.max(1, Math.min(height, Math.round(bitmap.getHeight() * scale)));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Decodes a file:// or content:// image, sampled and scaled so that its longer side is at most
     * maxSide (no limit when maxSide is 0 or less), and turned upright by its EXIF orientation.
     * Returns null when the image cannot be decoded; throws when the Uri cannot be opened.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context, int maxSide) throws IOException {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The bounds pass uses up the stream, so the Uri is opened again for the real decode.
        try (InputStream in = openStream(uri, context)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        // Data that is not a decodable image leaves the bounds at 0 or below.
        if (longerSide <= 0) {
            return null;
        }

        // Largest power of two that still leaves the longer side at least maxSide.
        int sampleSize = 1;
        if (maxSide > 0) {
            // e.g. longer side 4000, maxSide 1000: 2000 and 1000 are still at least 1000, 500 is
            // not, so the sample is 4, giving 1000. Stopping at or above maxSide means the step
            // below only shrinks.
            while (longerSide / (sampleSize * 2) >= maxSide) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = openStream(uri, context)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }

        int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // e.g. longer side 3000, maxSide 1000: sampling by 2 gives 1500, then a scale of 0.667
        // gives 1000.
        if (maxSide > 0 && decodedLonger > maxSide) {
            float scale = (float) maxSide / decodedLonger;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same bitmap; recycling it would destroy the
            // result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        // Rotation comes last, so it works on the smaller bitmap. A Uri with no file path gives
        // rotation 0, so the image is not turned.
        int rotation = ExifUtils.getRotation(getPathFromUri(uri, context));
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        // Turning by 90 or 270 swaps width and height.
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /**
     * Reads only the bounds of a file:// or content:// image: outWidth and outHeight are the
     * stored size, not turned by EXIF orientation, and -1 when the image cannot be read.
     */
    public static BitmapFactory.Options getImageOptions(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // These are preset because the bounds stay unset when the Uri cannot be opened.
        options.outWidth = -1;
        options.outHeight = -1;
        if (uri == null) {
            return options;
        }
        try (InputStream in = openStream(uri, context)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * File path of a file:// Uri, or of a MediaStore content:// Uri (its DATA column). Null when
     * there is none.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Providers without a DATA column, or a failing query, lead to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes a drawable resource and scales it to exactly width x height. Null when the
     * resource cannot be decoded.
     */
    public static Bitmap decodeScaledResource(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        // The aspect ratio is not kept; width and height must be positive.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Crops away the fully transparent rows and columns at the edges. A bitmap with nothing to
     * crop, or one that is transparent everywhere, is returned unchanged.
     */
    public static Bitmap trimBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // Alpha is the top byte; the unsigned shift keeps alpha 255 positive. Any alpha
                // above 0 counts as content.
                if ((pixels[row + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    // Rows are scanned top down, so the last row with content is the bottom.
                    bottom = y;
                }
            }
        }
        // right < 0 means no pixel has alpha. e.g. 10x10 with content at x 2..5, y 3..7 gives a
        // 4x5 crop at (2,3).
        if (right < 0 || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Keeps image's pixels only where mask has alpha (PorterDuff SRC_IN), in a new ARGB_8888
     * bitmap of image's size. A mask of another size is scaled to image's size.
     */
    public static Bitmap applyMask(Bitmap image, Bitmap mask) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (mask.getWidth() == width && mask.getHeight() == height) {
            // The mask is drawn first as the destination; SRC_IN then keeps the image only where
            // that destination has alpha, scaled by the mask's alpha.
            canvas.drawBitmap(mask, 0, 0, null);
        } else {
            // Filtered scaling keeps the scaled mask's edges smooth.
            canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        return result;
    }

    /**
     * Opens a file://, content:// or android.resource:// Uri through the ContentResolver.
     */
    private static InputStream openStream(Uri uri, Context context) throws IOException {
        // A null stream becomes an exception, so callers see one kind of failure.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }
}
