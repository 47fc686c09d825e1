/*
 * Builds one row per entry of fontFileNames and reuses a recycled TextView when one is passed in.
 * The list is held by reference, so later changes show once the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists font file names, each shown in its own font from the assets, in the list's order.
 */
public class FontListAdapter extends BaseAdapter {
	public final Context context;
	public final ArrayList<String> fontFileNames;

	public FontListAdapter(Context context, ArrayList<String> fontFileNames) {
		this.context = context;
		this.fontFileNames = fontFileNames;
	}

	@Override
	public int getCount() {
		return fontFileNames.size();
	}

	@Override
	public Object getItem(int i) {
		return fontFileNames.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so an id names the same font only while the list keeps
		// its order.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TextView textView = view instanceof TextView ? (TextView) view : new TextView(context);
		int padding = ImageUtils.dpToPx(context, 12);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextSize(20);
		textView.setText(fontFileNames.get(i));
		// A new Typeface is created from the asset on every bind; createFromAsset throws when the
		// asset file is missing.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFileNames.get(i)));
		return textView;
	}
}
