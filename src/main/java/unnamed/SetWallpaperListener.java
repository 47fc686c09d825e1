/*
 * Sets the previewed image as the system wallpaper through the adapter's static helper, reading
 * the path from the adapter's list at the captured position, then closes the preview dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public class SetWallpaperListener implements View.OnClickListener {

	public final ImageClickListener imageClickListener;
	public final Dialog dialog;

	public SetWallpaperListener(ImageClickListener imageClickListener, Dialog dialog) {
		this.imageClickListener = imageClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		MyAlbumAdapter.applyWallpaper(imageClickListener.adapter, "Diversity", imageClickListener.adapter.imagePaths.get(imageClickListener.position));
		dialog.dismiss();
	}
}
