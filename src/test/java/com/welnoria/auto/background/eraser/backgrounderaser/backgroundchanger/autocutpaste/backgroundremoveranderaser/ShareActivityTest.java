/*
 * One test opens the share screen on a saved 40 x 40 red picture, checks the preview and each
 * share button, then home and back. The picture's path reaches the screen three ways:
 * AddBackgroundActivity.savedFile, the intent data and the "uri" extra. Only WhatsApp is made
 * resolvable, and while checkActivities is on, starts that resolve to nothing fail, so the other
 * three buttons show their toasts. It is turned off again before the chooser. The shared Uri is
 * compared by file size, so it points at the saved file.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The share screen: preview of the saved image, sharing it to an app or the chooser, home, back. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void previewsAndSharesTheSavedImage() throws Exception {
        // FileProvider caches its roots statically, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible before it can be read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Both corners of the inner rectangle are (0, 0) and it has the background's colour, so
        // every pixel is red.
        File saved = TestSupport.write(TestSupport.picture(40, 40, Color.RED, 0, 0, 0, 0, Color.RED),
                new File(Environment.getExternalStorageDirectory(), "Background Eraser/share.png"));
        AddBackgroundActivity.savedFile = saved;
        Uri uri = Uri.fromFile(saved);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BackgroundEraser_ShareActivity.class)
                .setData(uri).putExtra("uri", uri.toString());
        BackgroundEraser_ShareActivity share = Robolectric.buildActivity(BackgroundEraser_ShareActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(share);
        ImageView preview = share.findViewById(R.id.finalimg);
        // The preview is filled after setup, so the test polls until a drawable is in.
        TestSupport.waitFor(() -> preview.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5));

        // Only WhatsApp is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(share.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.whatsapp"), whatsApp);
        share.findViewById(R.id.iv_whatsapp).performClick();
        Intent sent = shadow.getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri. Its size matching the file's length shows it opens the
        // saved file.
        assertEquals(saved.length(), share.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        share.findViewById(R.id.iv_twitt).performClick();
        assertEquals("Twitter doesn't installed", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.iv_instagram).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.iv_facebook).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        // Turned off so the chooser, which has no registered target, can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        share.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the same stream as the WhatsApp share.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, inner.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        share.findViewById(R.id.ic_back).performClick();
        assertTrue(share.isFinishing());
    }
}
