/*
 * Abstract grid adapter for explore entries, each shown as a card with a cropped image and a name,
 * followed by a loading or error footer. Subclasses supply onOpen, which runs when a card is
 * tapped. The caller's list is held directly: updateList replaces it, and setLoading and setError
 * toggle the footer, each followed by a full redraw. Margins in onBindViewHolder depend on the
 * column count from resources, and card height is computed from the screen width when each holder
 * is created.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.util.Utils;

public abstract class AdapterExplore extends RecyclerView.Adapter<AdapterExplore.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LOADING = 1;
	private static final int TYPE_ERROR = 4;

	private boolean isLoading = true;
	private boolean isError;
	private int width;
	private int dp16;
	private int dp4;
	private int dp8;
	/**
	 * Columns from resources; drives both the per-column margins and the card height.
	 */
	private int count;

	private Activity context;
	private List<str_unsplash_explore> items;

	public AdapterExplore(Activity c, List<str_unsplash_explore> i) {
		context = c;
		items = i;
		isError = false;
		Display display = c.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		dp16 = (int) Utils.dipToPixels(c, 16);
		dp4 = (int) Utils.dipToPixels(c, 4);
		dp8 = (int) Utils.dipToPixels(c, 8);
		count = c.getResources().getInteger(R.integer.explore_columns);
	}

	public void updateList(List<str_unsplash_explore> i) {
		items = i;
		notifyDataSetChanged();
	}

	public void updateList(List<str_unsplash_explore> i, boolean loading) {
		isLoading = loading;
		items = i;
		notifyDataSetChanged();
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		notifyDataSetChanged();
	}

	public void setError(boolean error) {
		isError = error;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (items == null ? 0 : items.size()) + ((isLoading || isError) ? 1 : 0);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		int type = holder.getItemViewType();
		// Footers show no data, and their position lies past the end of items.
		if (type == TYPE_LOADING || type == TYPE_ERROR) return;
		str_unsplash_explore item = items.get(position);

		ViewHolderExplore h = (ViewHolderExplore) holder;

		Glide.with(context).load(Uri.parse(item.getImageSmall()))
				.apply(RequestOptions.centerCropTransform())
				.into(h.image);
		h.title.setText(item.getName());

		h.cardView.setOnClickListener(view -> onOpen(item));

		// The first column gets 8dp on the left, and every other column gets 4dp.
		int left = position % count == 0 ? dp8 : dp4;
		// The last column gets 8dp on the right, and so does a single-column grid. With 3 columns,
		// positions 0, 1 and 2 get left/right margins of 8/4, 4/4 and 4/8, so neighbouring cards
		// sit 8dp apart.
		int right = position % count == 0 ?
				(count == 1 ? dp8 : dp4) : (((position+1) % count) == 0 ? dp8 : dp4);
		LinearLayout.LayoutParams cParams = ((LinearLayout.LayoutParams) h.cardView.getLayoutParams());
		// The first row gets an 8dp top margin, and positions in the last count slots of
		// getItemCount get an 8dp bottom; that count includes a footer when one is shown.
		cParams.setMargins(left, position < count ? dp8 : dp4, right, position < (getItemCount() - count) ? dp4 : dp8);
	}

	@Override
	public int getItemViewType(int position) {
		// The slot at items.size() is the footer: TYPE_ERROR whenever isError is set, otherwise
		// TYPE_LOADING.
		return (items != null && position != items.size()) ? TYPE_ITEM :
				(isError ? TYPE_ERROR :TYPE_LOADING);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ViewHolder viewHolder;
		View view;
		switch (viewType) {
			case TYPE_ERROR:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_error, parent, false);
				viewHolder = new ViewHolderError(view, context);
				break;
			case TYPE_LOADING:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_apps_loading, parent, false);
				viewHolder = new ViewHolderLoading(view, context);
				break;
			default:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_explore_item, parent, false);
				viewHolder = new ViewHolderExplore(view, context);
				break;
		}
		return viewHolder;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private int type;

		public ViewHolder(View view, Context context, int t) {
			super(view);
			type = t;
		}

		public int getType() {
			return type;
		}
	}

	public class ViewHolderLoading extends ViewHolder {

		ViewHolderLoading(View view, Context context) {
			super(view, context, TYPE_LOADING);
		}
	}

	public class ViewHolderError extends ViewHolder {

		TextView title;

		ViewHolderError(View view, Activity context) {
			super(view, context, TYPE_ERROR);
			title = view.findViewById(R.id.ITEM_TITLE);

			title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
		}
	}

	public class ViewHolderExplore extends ViewHolder {

		CardView cardView;
		TextView title;
		ImageView image;

		public ViewHolderExplore(View view, Activity context) {
			super(view, context, TYPE_ITEM);
			cardView = view.findViewById(R.id.ITEM_LAYOUT);
			title = view.findViewById(R.id.ITEM_TITLE);
			image = view.findViewById(R.id.ITEM_IMAGE);

			title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoBold());

			ViewGroup.LayoutParams cParams = cardView.getLayoutParams();
			// Height is one and a half times a third of the column width minus 16dp. With a width
			// of 1080, 3 columns and a dp16 of 48 px, (360 - 48) / 3 = 104, so the height is 156.
			int wi = (int) (width / count - dp16)/3;
			cParams.height = (int) (wi * 1.5);
		}
	}

	/**
	 * Called with the bound item when its card is tapped; the subclass decides what opening it
	 * does.
	 */
	public abstract void onOpen(str_unsplash_explore explore);
}
