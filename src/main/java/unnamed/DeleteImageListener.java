/*
 * Opens a yes/no confirmation dialog when the delete icon in the full-screen preview is tapped.
 * "Yes" hands off to ConfirmDeleteListener, which receives this listener so it can reach the row
 * position and the preview dialog. "No" only dismisses the confirmation and leaves the preview
 * open.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser.R;

public class DeleteImageListener implements View.OnClickListener {

	public final ImageClickListener imageClickListener;
	public final Dialog dialog;

	public DeleteImageListener(ImageClickListener imageClickListener, Dialog dialog) {
		this.imageClickListener = imageClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		Dialog confirmDialog = new Dialog(MyAlbumAdapter.getActivity(imageClickListener.adapter));
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.bgeraser_delete_confirmation);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.findViewById(R.id.delete_yes).setOnClickListener(new ConfirmDeleteListener(this, confirmDialog));
		confirmDialog.findViewById(R.id.delete_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}


}
