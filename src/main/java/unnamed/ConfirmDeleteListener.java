/*
 * Runs the "yes" choice of the delete confirmation opened from the full-screen preview. It deletes
 * the image file, drops its path from the adapter's list, asks the media scanner to rescan that
 * path and refreshes the grid. Then it finishes the host activity and closes both dialogs,
 * reaching the adapter and row position through the DeleteImageListener that created it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

public class ConfirmDeleteListener implements View.OnClickListener {
	public final DeleteImageListener deleteListener;
	public final Dialog dialog;

	public ConfirmDeleteListener(DeleteImageListener deleteListener, Dialog dialog) {
		this.deleteListener = deleteListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// The path is read before the list entry is removed, because afterwards the same index
		// points at the next image.
		File file = new File(deleteListener.imageClickListener.adapter.imagePaths.get(deleteListener.imageClickListener.position));
		if (file.exists()) {
			file.delete();
		}
		deleteListener.imageClickListener.adapter.imagePaths.remove(deleteListener.imageClickListener.position);
		MyAlbumAdapter.getActivity(deleteListener.imageClickListener.adapter).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		deleteListener.imageClickListener.adapter.notifyDataSetChanged();
		MyAlbumAdapter.getActivity(deleteListener.imageClickListener.adapter).finish();
		if (deleteListener.imageClickListener.adapter.imagePaths.size() == 0) {
			Toast.makeText(MyAlbumAdapter.getActivity(deleteListener.imageClickListener.adapter), "No Image Found..", Toast.LENGTH_LONG).show();
		}
		dialog.dismiss();
		// This closes the preview dialog held by the delete-icon listener, not only this
		// confirmation.
		deleteListener.dialog.dismiss();
	}
}
