/*
 * Shows an array of drawable ids as square thumbnails and reports a tap's position and id to an
 * optional listener. ViewHolder and newThumbnail are static, so CutoutAdapter builds the same
 * cells.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list of sticker thumbnails; a tap hands the sticker's drawable id to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
	public final Context context;
	public final int[] resIds;
	public OnItemClickListener listener;

	public StickerAdapter(Context context, int[] resIds) {
		this.context = context;
		this.resIds = resIds;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, int resId);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** A 70 dp square thumbnail cell, also used by CutoutAdapter. */
	public static ImageView newThumbnail(Context context) {
		ImageView imageView = new ImageView(context);
		int size = ImageUtils.dpToPx(context, 70);
		// RecyclerView.LayoutParams fit a RecyclerView child. FIT_CENTER keeps the whole image
		// visible inside the square.
		imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(newThumbnail(context));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The click listener is set again on every bind and replaces the one left from the cell's
		// previous item.
		holder.imageView.setImageResource(resIds[position]);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read when the tap happens so the id matches the item shown now; a holder being
				// removed gives NO_POSITION and is ignored.
				int at = holder.getAdapterPosition();
				if (listener != null && at != RecyclerView.NO_POSITION) {
					listener.onItemClick(at, resIds[at]);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return resIds.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final ImageView imageView;

		public ViewHolder(ImageView imageView) {
			super(imageView);
			this.imageView = imageView;
		}
	}
}
