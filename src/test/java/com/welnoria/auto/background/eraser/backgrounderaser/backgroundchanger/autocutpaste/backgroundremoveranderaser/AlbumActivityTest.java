/*
 * Robolectric tests of the album screen. Each test writes two pngs and one jpg into the external
 * storage folder, sets the pngs' times, opens the album and expects two cells with the newer image
 * first. The tests then drive the preview dialog and the overflow menu and check the share
 * chooser's stream, the bitmap given to the wallpaper manager, and which files are deleted. A
 * WallpaperManager shadow keeps the bitmap passed to setBitmap for the test to read.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The album: a grid of the saved images, newest first; the preview's and the overflow menu's actions. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Set by openAlbum; the tests compare shares with these files and check which of them still
     * exist after deletes.
     */
    private File older;
    private File newer;

    private GridView openAlbum() throws Exception {
        // FileProvider caches its roots statically, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "Background Eraser");
        older = TestSupport.write(TestSupport.picture(30, 30, Color.GREEN, 0, 0, 0, 0, 0), new File(dir, "a.png"));
        newer = TestSupport.write(TestSupport.picture(30, 30, Color.BLUE, 0, 0, 0, 0, 0), new File(dir, "b.png"));
        // The jpg must not appear, since the grid holds only the two pngs.
        TestSupport.write(TestSupport.picture(30, 30, Color.RED, 0, 0, 0, 0, 0), new File(dir, "c.jpg"));
        // Explicit times make b.png the newer file, expected in the first cell.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        GridView grid = Robolectric.buildActivity(BackgroundEraser_MyAlbumActivity.class).setup().get().findViewById(R.id.grid_album);
        // Runs the queued work so the grid's cells exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        return grid;
    }

    private static void sharedStream(Activity activity, File expected) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT. Its stream is opened through the
        // content resolver, and its size is compared with the expected file's length.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(expected.length(), activity.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }

    /** Robolectric's own wallpaper shadow names a class this SDK lacks; this one keeps the bitmap set. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            // Kept in a static field so the test can read it after the click.
            bitmap = fullImage;
            // Returns a non-zero id, as a successful set does.
            return 1;
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void previewSharesSetsWallpaperAndDeletes() throws Exception {
        GridView grid = openAlbum();
        Activity album = (Activity) grid.getContext();
        // The second cell, recycled for the first image, acts on the image it now shows.
        ImageView thumb = grid.getAdapter().getView(0, grid.getChildAt(1), grid).findViewById(R.id.imgIcon);
        TestSupport.waitFor(() -> thumb.getDrawable() != null);
        // Pixel (1, 1) is blue because position 0 holds b.png, the newer file.
        assertEquals(Color.BLUE, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1));

        thumb.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        ImageView shown = preview.findViewById(R.id.imgDisplay);
        assertEquals(Color.BLUE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1));
        preview.findViewById(R.id.imgShare).performClick();
        sharedStream(album, newer);
        // Sharing also closes the preview.
        assertFalse(preview.isShowing());

        thumb.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgSetAs).performClick();
        // Set As must pass this image to the wallpaper manager and show the "Wallpaper Set" toast.
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, Wallpaper.bitmap.getPixel(1, 1));

        thumb.performClick();
        preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.imgDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No closes the confirmation and leaves the file in place.
        confirm.findViewById(R.id.delete_no).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(newer.exists());
        // Delete is pressed again on the still-open preview; Yes removes only the newer file and
        // closes the preview.
        preview.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertFalse(preview.isShowing());
    }

    @Test
    public void overflowMenuSharesAndDeletes() throws Exception {
        GridView grid = openAlbum();
        Activity album = (Activity) grid.getContext();
        // The first cell is reused for position 1, the older image, so its menu acts on a.png.
        View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        cell.findViewById(R.id.overflow).performClick();
        // performIdentifierAction runs the item's handler as if the user had chosen it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share_menu, 0);
        sharedStream(album, older);

        cell.findViewById(R.id.overflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete_menu, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }
}
