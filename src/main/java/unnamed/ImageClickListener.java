/*
 * Shows a full-screen preview dialog for one grid cell when its thumbnail is tapped, with share,
 * set-as-wallpaper and delete icons. Each icon gets a listener that holds this object, so it can
 * read the adapter and the position captured when the cell was bound. Each listener also gets the
 * preview dialog it should dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.R;

public class ImageClickListener implements View.OnClickListener {
	public final MyAlbumAdapter adapter;
	/**
	 * Index into the path list, fixed when the cell was bound; it is not updated if the list
	 * changes later.
	 */
	public final int position;

	public ImageClickListener(MyAlbumAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// The dialog is built on the adapter's activity so it shows over the grid; the measured
		// display size fills it to the whole screen.
		final Dialog dialog = new Dialog(MyAlbumAdapter.getActivity(adapter));
		DisplayMetrics displayMetrics = new DisplayMetrics();
		MyAlbumAdapter.getActivity(adapter).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the status bar over the preview.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics defaultMetrics = new DisplayMetrics();
		dialog.setContentView(R.layout.bgeraser_layout_fullscreen_image);
		// defaultMetrics is not filled in before this call, so the later setLayout with the
		// measured screen size is the one that stays in effect.
		dialog.getWindow().setLayout(defaultMetrics.widthPixels, defaultMetrics.heightPixels);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
		dialog.setCanceledOnTouchOutside(true);
		ImageView deleteView = dialog.findViewById(R.id.imgDelete);
		ImageView shareView = dialog.findViewById(R.id.imgShare);
		ImageView setAsView = dialog.findViewById(R.id.imgSetAs);
		((ImageView) dialog.findViewById(R.id.imgDisplay)).setImageURI(Uri.parse(AppData.imagePaths.get(position)));
		shareView.setOnClickListener(new ShareImageListener(this, dialog));
		setAsView.setOnClickListener(new SetWallpaperListener(this, dialog));
		// All three action listeners receive the same dialog, so each one can dismiss the preview
		// when it finishes.
		deleteView.setOnClickListener(new DeleteImageListener(this, dialog));
		dialog.show();
	}

}
