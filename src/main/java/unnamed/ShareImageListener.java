/*
 * Shares the previewed image through the system chooser using an ACTION_SEND intent. The intent
 * carries a text line built from AppData and a FileProvider content URI for the file at the
 * captured position, and the preview dialog is closed afterwards.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareImageListener implements View.OnClickListener {
	public final ImageClickListener imageClickListener;
	public final Dialog dialog;

	public ShareImageListener(ImageClickListener imageClickListener, Dialog dialog) {
		this.imageClickListener = imageClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, AppData.shareMessage + " Create By : " + AppData.creatorName);
		// A FileProvider content URI is used instead of a file URI; the authority string has to
		// match the provider declared for the app.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyAlbumAdapter.getActivity(imageClickListener.adapter), "com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.provider", new File(imageClickListener.adapter.imagePaths.get(imageClickListener.position))));
		MyAlbumAdapter.getActivity(imageClickListener.adapter).startActivity(Intent.createChooser(intent, "Share Image using"));
		dialog.dismiss();
	}
}
