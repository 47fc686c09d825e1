/*
 * Shows a full-screen splash screen, initializes the ad SDK and requests camera and write-storage
 * access. After splashDelay milliseconds it opens MainActivity and finishes. From Android M onward
 * that move also needs read-storage permission: if it is missing, the delayed task requests it
 * under code 5 and returns, and onRequestPermissionsResult completes the move once that request is
 * granted. The camera/write request uses code 2, which onRequestPermissionsResult does not act on.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;
import java.util.List;


public class BackgroundEraser_SplashActivity extends AppCompatActivity {

    /* Delay in milliseconds before leaving the splash screen */
    public static int splashDelay = 4000;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bgeraser_activity_splash);
        // Initializes the ad SDK before any AdView is created, such as the share screen's banner.
        AudienceNetworkAds.initialize(this);
        // Fires immediately, so its dialog can be answered while the delay counts down.
        this.checkAndRequestPermissions();
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Intent intent;
                // Below M, permissions are granted at install time, so no runtime check is made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    intent = new Intent(BackgroundEraser_SplashActivity.this, MainActivity.class);
                } else {
                    if (BackgroundEraser_SplashActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        intent = new Intent(BackgroundEraser_SplashActivity.this, MainActivity.class);
                    } else {
                        if (BackgroundEraser_SplashActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Without the read permission the splash screen stays open and asks
                            // again; onRequestPermissionsResult moves on once the user allows it.
                            BackgroundEraser_SplashActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                        }
                        return;
                    }
                }

                BackgroundEraser_SplashActivity.this.startActivity(intent);
                BackgroundEraser_SplashActivity.this.finish();
            }
        }, splashDelay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The read request made when the delay ended: once allowed, move on as the delay would.
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Collects whichever of write storage and camera is not granted, with write first. It returns
     * true without showing a dialog when both are held; otherwise it requests only the missing
     * ones under code 2 and returns false. For example, with the camera granted and storage
     * denied, the request array holds just WRITE_EXTERNAL_STORAGE.
     */
    public final boolean checkAndRequestPermissions() {
        int cameraPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> missingPermissions = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        if (missingPermissions.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 2);
        return false;
    }
}
