/*
 * One test follows the home screen's three buttons through the screens they start. Robolectric's
 * shadow records each start, and the test consumes them in order. Results are fed back with
 * receiveResult, so pick leads to crop and crop leads to the eraser only in that order. The
 * add-background screen is built from its intent to check which panels it shows when opened from
 * home.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Home screen: erase background (pick, crop, eraser), add background, my album. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeButtonsOpenPickCropEraserEditorAndAlbum() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.btn_erase).performClick();
        // Consumes the pick request. The result below must answer this same intent so it reaches
        // the matching request code.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("file:///sdcard/photo.jpg");
        // Delivers RESULT_OK with the picked Uri to the home screen, which then starts crop for a
        // result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BackgroundEraser_CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());
        Uri cropped = Uri.parse("file:///sdcard/DCIM/Background%20Eraser/.temp/croped_image.jpg");
        // The crop result's Uri is passed on unchanged as the eraser's data.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(cropped, eraser.getData());

        home.findViewById(R.id.btn_add_background).performClick();
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(AddBackgroundActivity.class.getName(), editor.getComponent().getClassName());
        // The default false means true here can only come from the extra being set.
        assertTrue(editor.getBooleanExtra("fromMain", false));
        AddBackgroundActivity add = Robolectric.buildActivity(AddBackgroundActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.res_container).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.cutout_recyclerview).getVisibility());
        // INVISIBLE, not GONE, so the background panel still takes its space.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.bg_container_lay).getVisibility());

        home.findViewById(R.id.btn_my_album).performClick();
        assertEquals(BackgroundEraser_MyAlbumActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
