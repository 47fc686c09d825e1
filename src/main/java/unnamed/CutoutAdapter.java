/*
 * Binds a list of cut-out Uris to RecyclerView cells, loads each image with Glide, and reports
 * taps through an optional listener. It reuses StickerAdapter's ViewHolder and 70 dp cell, so both
 * lists look the same.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Horizontal list of saved cut-outs; a tap hands the cut-out's Uri to the listener.
 */
public class CutoutAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
	public final Context context;
	public final List<Uri> uris;
	public OnItemClickListener listener;

	public CutoutAdapter(Context context, List<Uri> uris) {
		this.context = context;
		this.uris = uris;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, Uri uri);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new StickerAdapter.ViewHolder(StickerAdapter.newThumbnail(context));
	}

	@Override
	public void onBindViewHolder(StickerAdapter.ViewHolder holder, int position) {
		// Glide loads the image off the main thread and replaces any load still pending for a
		// recycled cell.
		Glide.with(context).load(uris.get(position)).into(holder.imageView);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read when the tap happens, not taken at bind time, because items
				// may have moved since. NO_POSITION means the holder is being removed, so the tap
				// is dropped.
				int at = holder.getAdapterPosition();
				if (listener != null && at != RecyclerView.NO_POSITION) {
					listener.onItemClick(at, uris.get(at));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return uris.size();
	}
}
