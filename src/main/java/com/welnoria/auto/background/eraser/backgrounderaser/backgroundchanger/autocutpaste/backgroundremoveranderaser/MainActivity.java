/*
 * Starts the app's three flows from its buttons. Erasing is a chain of results: the system picker
 * returns an image Uri, which goes to the crop screen, and the Uri the crop screen returns goes to
 * the eraser. The two request codes tell these results apart in onActivityResult.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: erase a picked photo's background, add a background to a saved cut-out, or open
 * the album.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; they must differ so each returned result maps to
     * the step it ends.
     */
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CROP = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_main);
        findViewById(R.id.btn_erase).setOnClickListener(this);
        findViewById(R.id.btn_add_background).setOnClickListener(this);
        findViewById(R.id.btn_my_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_erase:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK);
                break;
            case R.id.btn_add_background:
                Intent addBackground = new Intent(this, AddBackgroundActivity.class);
                // Boolean extra set only on this path; it marks a start that comes from the home
                // screen.
                addBackground.putExtra("fromMain", true);
                startActivity(addBackground);
                break;
            case R.id.btn_my_album:
                startActivity(new Intent(this, BackgroundEraser_MyAlbumActivity.class));
                break;
        }
    }

    /**
     * The picked image goes to the crop screen; the cropped file it returns goes to the eraser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a result without a Uri, ends the chain here with nothing
        // started.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            Intent crop = new Intent(this, BackgroundEraser_CropActivity.class);
            crop.setData(data.getData());
            // Started for a result so that the cropped image comes back to this method under
            // REQUEST_CROP.
            startActivityForResult(crop, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            Intent eraser = new Intent(this, EraserActivity.class);
            // The eraser gets the Uri the crop screen returned, not the one first picked.
            eraser.setData(data.getData());
            startActivity(eraser);
        }
    }
}
