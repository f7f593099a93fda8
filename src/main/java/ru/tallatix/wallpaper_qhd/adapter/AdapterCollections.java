/*
 * Lays out collection cards in a grid, followed by a loading or error footer. The adapter keeps
 * the caller's list and a parallel list of AdapterItems wrappers. generateList rebuilds the
 * wrappers, so updateList must be used whenever the source changes; setLoading and setError only
 * flip the footer flags. getItemViewType takes the type from the wrapper, or for the footer picks
 * error over loading, and onCreateViewHolder inflates the matching layout. bindItemView fills each
 * card with its cover, author avatar, subtitle and click callback and sets grid-aware margins,
 * while card height is fixed from the screen width when each holder is built.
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

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_collection_firebase;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class AdapterCollections extends RecyclerView.Adapter<AdapterCollections.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LOADING = 1;
	/**
	 * Footer type used instead of TYPE_LOADING when isError is set.
	 */
	private static final int TYPE_ERROR = 4;

	private boolean isLoading = true;
	private boolean isError;
	/**
	 * Screen width in pixels, read once in the constructor and used to size every card.
	 */
	private int width;
	private int dp16;
	private int dp8;
	private int dp4;
	/**
	 * Column count from resources, used to tell which positions lie in the first and last rows.
	 */
	private int count;
	private Activity context;
	private List<str_unsplash_collection_firebase> collections;
	/**
	 * Wrappers built from collections by generateList; getItemCount and binding index this list,
	 * not collections.
	 */
	private List<AdapterItems> items;

	private AdapterInterface adapterInterface;

	public interface AdapterInterface {
		void onClick(str_unsplash_collection_firebase collection);
	}

	public AdapterCollections(Activity c, List<str_unsplash_collection_firebase> i, AdapterInterface ai) {
		context = c;
		collections = i;
		// This list must exist before generateList runs below, and collections must be non-null
		// because generateList calls its size().
		items = new ArrayList<>();
		adapterInterface = ai;
		Display display = c.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		isError = false;
		dp16 = (int) Utils.dipToPixels(c, 16);
		dp4 = (int) Utils.dipToPixels(c, 4);
		dp8 = (int) Utils.dipToPixels(c, 8);
		count = c.getResources().getInteger(R.integer.collections_columns);
		generateList();
	}

	public void updateList(List<str_unsplash_collection_firebase> i) {
		collections = i;
		generateList();
		notifyDataSetChanged();
	}

	public void updateList(List<str_unsplash_collection_firebase> i, boolean loading) {
		isLoading = loading;
		collections = i;
		generateList();
		notifyDataSetChanged();
	}

	/**
	 * Changes only the footer; the wrappers stay as they are, so a changed collections list is not
	 * shown until updateList runs.
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		notifyDataSetChanged();
	}

	public void setError(boolean error) {
		isError = error;
		notifyDataSetChanged();
	}

	private void generateList() {
		// Clears and refills in place, creating one TYPE_ITEM wrapper per collection in the same
		// order.
		items.clear();
		for (int i = 0; i < collections.size(); i++) {
			items.add(new AdapterItems(collections.get(i)));
		}
	}

	@Override
	public int getItemCount() {
		// Adds one footer slot when loading, error or both are set; for example, 6 collections
		// with isError set give 7 positions.
		return (items == null ? 0 : items.size()) + ((isLoading || isError) ? 1 : 0);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// Footer rows need no binding; card rows receive the wrapped collection.
		if (getItemViewType(position) == TYPE_ITEM) bindItemView((ViewHolderCollection) holder,
				items.get(position).getItem(), position);
	}

	private void bindItemView(ViewHolderCollection holder, final str_unsplash_collection_firebase item, int position) {
		Glide.with(context).load(Uri.parse(item.getImageSmall()))
				.apply(RequestOptions.centerCropTransform())
				.into(holder.image);

		Glide.with(context).load(Uri.parse(item.getUser_medium()))
				.apply(RequestOptions.circleCropTransform())
				.apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round))
				.into(holder.icon);

		// Featured collections show their photo count through the photos_count string; all others
		// show the item's date string.
		if (item.isFeatured()) {
			holder.count.setText(context.getString(R.string.photos_count, String.valueOf(item.getTotal_photos())));
		} else {
			holder.count.setText(item.getDateString());
		}
		holder.title.setText(item.getTitle());
		holder.name.setText(item.getUser_name());

		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapterInterface.onClick(item);
			}
		});

		LinearLayout.LayoutParams cParams = ((LinearLayout.LayoutParams) holder.cardView.getLayoutParams());
		// Left and right stay at 8dp. The first count positions get an 8dp top, and positions in
		// the last count slots get an 8dp bottom. For example, 2 columns, 5 cards and no footer
		// give 5 positions, so positions 3 and 4 get 8dp below; a shown footer also counts in
		// getItemCount.
		cParams.setMargins(dp8,
				position < count ? dp8 : dp4, dp8, position < (getItemCount() - count) ? dp4 : dp8);
	}

	@Override
	public int getItemViewType(int position) {
		// Position items.size() is the footer slot. It is TYPE_ERROR whenever isError is set, even
		// if loading is also on, and TYPE_LOADING otherwise. A null items list would make every
		// position a footer.
		return (items != null && position != items.size()) ? items.get(position).getType() :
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
						.inflate(R.layout.list_collection_item, parent, false);
				viewHolder = new ViewHolderCollection(view, context);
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

	public class ViewHolderCollection extends ViewHolder {

		CardView cardView;

		ImageView image;
		ImageView icon;

		TextView count;
		TextView title;
		TextView name;

		public ViewHolderCollection(View view, Activity context) {
			super(view, context, TYPE_ITEM);
			// The card that receives clicks and the height change is found by the ITEM_LAYOUT id.
			cardView = view.findViewById(R.id.ITEM_LAYOUT);
			image = view.findViewById(R.id.ITEM_IMAGE);
			icon = view.findViewById(R.id.ITEM_ICON);
			count = view.findViewById(R.id.ITEM_COUNT);
			title = view.findViewById(R.id.ITEM_TITLE);
			name = view.findViewById(R.id.ITEM_NAME);

			title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoBold());
			name.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
			count.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());

			// Height is twice a third of the column width minus 16dp, using integer division. With
			// a width of 1080, 2 columns and a dp16 of 48 px, (540 - 48) / 3 = 164, so the height
			// is 328.
			ViewGroup.LayoutParams cParams = cardView.getLayoutParams();
			int wi = (int) (width / context.getResources().getInteger(R.integer.collections_columns)
					- dp16)/3;
			cParams.height = 2 * wi;

		}
	}

	/**
	 * Row wrapper that pairs a view type with its collection; the int constructor leaves item
	 * null, so such a wrapper has no data to bind.
	 */
	public class AdapterItems {

		private int type;
		private str_unsplash_collection_firebase item;

		public AdapterItems(str_unsplash_collection_firebase collection) {
			type = TYPE_ITEM;
			item = collection;
		}

		public AdapterItems(int t) {
			type = t;
		}

		public str_unsplash_collection_firebase getItem() {
			return item;
		}

		public int getType() {
			return type;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
}
