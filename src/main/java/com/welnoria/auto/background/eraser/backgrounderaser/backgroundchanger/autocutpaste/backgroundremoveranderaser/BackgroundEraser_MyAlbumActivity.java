/*
 * Rebuilds the shared AppData.imagePaths list from the PNG files in the "Background Eraser" folder
 * of external storage. The same list object goes to a MyAlbumAdapter, so the grid shows whatever
 * that list holds.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.AppData;
import unnamed.MyAlbumAdapter;

/**
 * Album: the images saved by the background editor, newest first, in a grid.
 */
public class BackgroundEraser_MyAlbumActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgeraser_activity_my_album);
        // Cleared first so that each onCreate lists the folder afresh instead of adding to the
        // paths of an earlier visit.
        AppData.imagePaths.clear();
        File[] files = new File(Environment.getExternalStorageDirectory(), "Background Eraser").listFiles();
        // listFiles returns null when the folder is missing or cannot be read; the grid then shows
        // an empty list.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Arguments are swapped (b before a), so larger modification times sort first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    AppData.imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        ((GridView) findViewById(R.id.grid_album)).setAdapter(new MyAlbumAdapter(this, AppData.imagePaths));
    }
}
