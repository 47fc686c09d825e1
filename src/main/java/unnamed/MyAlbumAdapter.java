/*
 * Backs a grid of saved images with a list of file paths and loads each thumbnail through Glide.
 * Tapping a thumbnail opens the full-screen preview through ImageClickListener. Tapping a cell's
 * overflow button stores the row in the static selectedPosition and shows a popup menu whose
 * delete and share items act on that stored row. The static helpers let the separate listener
 * classes reach the activity, the menu and the wallpaper routine.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyAlbumAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares it; the overflow click must set it before the menu
     * items read it.
     */
    public static int selectedPosition;
    public Activity activity;
    /**
     * The constructor replaces this with the caller's list object itself, so removals made here
     * also show in the caller's list.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();

    public MyAlbumAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
        this.activity = activity;
    }

    // Static entry points used by the listener classes.
    public static void openOverflowMenu(MyAlbumAdapter adapter, View view) {
        adapter.showOverflowMenu(view);
    }

    public static Activity getActivity(MyAlbumAdapter adapter) {
        return adapter.activity;
    }

    public static void applyWallpaper(MyAlbumAdapter adapter, String name, String imagePath) {
        adapter.setWallpaper(name, imagePath);
    }

    public final void showOverflowMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this.activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_myalbum, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new OptionsMenuListener());
        popupMenu.show();
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the path; callers that need the path must read
        // imagePaths.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Click listeners are set on every call, so a recycled cell acts on the row it now shows.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView;
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        // A null view means no recycled cell is available, so a new one is inflated and its child
        // views are cached in a ViewHolder tag. Otherwise the cached holder is reused without
        // repeating the findViewById calls.
        if (view == null) {
            itemView = LayoutInflater.from(this.activity).inflate(R.layout.bgeraser_my_image_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = itemView.findViewById(R.id.imgIcon);
            viewHolder.overflowButton = itemView.findViewById(R.id.overflow);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured on each bind, so each click records the
                // row this cell shows at that moment.
                MyAlbumAdapter.selectedPosition = position;
                MyAlbumAdapter.this.showOverflowMenu(viewHolder.overflowButton);
            }
        });
        viewHolder.thumbnail.setOnClickListener(new ImageClickListener(this, position));
        // Glide loads the path asynchronously into the reused ImageView, replacing whatever image
        // a recycled cell showed before.
        Glide.with(this.activity).load(this.imagePaths.get(position)).into(viewHolder.thumbnail);
        System.gc();
        return itemView;
    }

    public static class ViewHolder {
        public ImageView thumbnail;
        public ImageView overflowButton;
    }

    public class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
        public OptionsMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Delete opens the same confirmation layout the preview uses, but acts on
            // selectedPosition instead of an ImageClickListener position.
            if (menuItem.getItemId() == R.id.delete_menu) {
                final Dialog dialog = new Dialog(MyAlbumAdapter.this.activity);
                // The feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bgeraser_delete_confirmation);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.findViewById(R.id.delete_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The File is built before the path is removed, so the scan broadcast
                        // below still names the deleted file.
                        File file = new File(MyAlbumAdapter.this.imagePaths.get(MyAlbumAdapter.selectedPosition));
                        if (file.exists()) {
                            file.delete();
                        }
                        MyAlbumAdapter.this.imagePaths.remove(MyAlbumAdapter.selectedPosition);
                        // Scanning a path that no longer exists lets the media store drop its
                        // entry for that file.
                        MyAlbumAdapter.this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        MyAlbumAdapter.this.notifyDataSetChanged();
                        MyAlbumAdapter.this.activity.finish();
                        // The check runs after removal, so it is true when the last image was
                        // deleted: one path before, zero after.
                        if (MyAlbumAdapter.this.imagePaths.size() == 0) {
                            Toast.makeText(MyAlbumAdapter.this.activity, "No Image Found..", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.delete_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            } else if (menuItem.getItemId() != R.id.share_menu) {
                // Any item other than delete and share returns false, so this listener does not
                // mark the click as handled.
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, AppData.shareMessage + " Create By : " + AppData.creatorName);
                // EXTRA_STREAM carries a FileProvider content URI. The authority string must match
                // a provider declared for the app, and getUriForFile throws
                // IllegalArgumentException for a file outside that provider's configured paths.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyAlbumAdapter.this.activity, "com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.provider", new File(MyAlbumAdapter.this.imagePaths.get(MyAlbumAdapter.selectedPosition))));
                MyAlbumAdapter.this.activity.startActivity(Intent.createChooser(intent, "Share Image using"));
                return true;
            }
        }
    }

	 /**
	  * Decodes the file at full size as ARGB_8888, installs it as the system wallpaper, then
	  * suggests half the screen size as the desired dimensions. On a 1080 by 2340 display, for
	  * example, that is 540 by 1170. The success toast appears only if setBitmap does not throw
	  * IOException; a failure is printed and otherwise ignored.
	  */
	 public final void setWallpaper(String name, String imagePath) {
		 WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.activity);
		 DisplayMetrics displayMetrics = new DisplayMetrics();
		 this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		 int heightPixels = displayMetrics.heightPixels;
		 int widthPixels = displayMetrics.widthPixels;
		 try {
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			 wallpaperManager.setBitmap(BitmapFactory.decodeFile(imagePath, options));
			 wallpaperManager.suggestDesiredDimensions(widthPixels / 2, heightPixels / 2);
			 Toast.makeText(this.activity, "Wallpaper Set",Toast.LENGTH_LONG).show();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }
}
