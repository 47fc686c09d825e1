package unnamed;

import android.media.ExifInterface;

/**
 * Reads the EXIF orientation of an image file.
 */
public class ExifUtils {

    /**
     * Clockwise rotation (0, 90, 180 or 270) that turns the stored image upright, from the file's
     * EXIF orientation. 0 for a null path, a missing or unreadable file, or no orientation tag.
     */
    public static int getRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to normal, which gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations fall to the default and give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
