/*
 * Two tests start the splash screen and follow its permission requests to the home screen.
 * Robolectric records each request, and the permission dialog shows up as a started activity that
 * each test consumes first. The main looper's clock is moved by hand around the 4 s delay: with
 * permissions granted the home screen starts after it. Without them the splash asks again with
 * another request code and moves on only when that request's result reports a grant.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Starts the app as a launcher would: the splash screen asks for camera and storage, and once
 * they are allowed its 4 s delay ends on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensHomeScreenOnceStorageIsAllowed() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), BackgroundEraser_SplashActivity.class.getName());
        ActivityController<BackgroundEraser_SplashActivity> controller =
                Robolectric.buildActivity(BackgroundEraser_SplashActivity.class, launch).setup();
        BackgroundEraser_SplashActivity splash = controller.get();
        ShadowActivity shadow = shadowOf(splash);

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // 2 is the request code of the first request.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                asked.requestedPermissions);
        // Consumed so that the next start read is the home screen.
        shadow.getNextStartedActivity(); // the system's permission dialog

        // The user taps Allow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // 3900 ms is still short of the 4 s delay, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadow.getNextStartedActivity());
        // Another 200 ms brings the total to 4100, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds the home screen from that intent to check that it starts.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void withoutStorageSplashAsksAgainAndMovesOnOnceAllowed() {
        ActivityController<BackgroundEraser_SplashActivity> controller =
                Robolectric.buildActivity(BackgroundEraser_SplashActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        shadow.getNextStartedActivity(); // the system's permission dialog
        // 4100 ms passes the delay with nothing granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // The second request uses code 5 and asks only for reading storage.
        assertEquals(5, asked.requestCode);
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, asked.requestedPermissions);
        assertNull(shadow.getNextStartedActivity()); // not the home screen
        assertFalse(controller.get().isFinishing());

        // The user taps Allow on that second request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // 0 is PERMISSION_GRANTED. The grant is set first, so any check the splash makes on this
        // result also sees it.
        controller.get().onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{0});
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
