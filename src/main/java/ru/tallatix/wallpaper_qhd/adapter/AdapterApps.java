/*
 * Feeds a RecyclerView with a list of apps, followed by a loading row while loading is on. The
 * caller supplies the list and a click callback. updateList and setLoading replace the list or the
 * loading flag and redraw every row. getItemCount adds one footer slot while loading, and
 * getItemViewType maps the slot at index items.size() to the loading layout. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only app rows, with icon, texts, star
 * rating, click handler and edge margins.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_struct_app;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class AdapterApps extends RecyclerView.Adapter<AdapterApps.ViewHolder> {

	/**
	 * View-type codes returned by getItemViewType and passed to onCreateViewHolder; each holder
	 * also records its code.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LOADING = 1;

	/**
	 * Starts true, so a new adapter shows the loading footer until a caller passes false to
	 * setLoading or updateList.
	 */
	private boolean isLoading = true;
	/**
	 * Margins in pixels, converted once from 8 and 4 density-independent pixels so that binding
	 * does not repeat the conversion.
	 */
	private int dp8;
	private int dp4;
	private Activity context;
	private List<str_struct_app> items;

	private AdapterInterface adapterInterface;

	public interface AdapterInterface {
		void onClick(str_struct_app app);
	}

	public AdapterApps(Activity c, List<str_struct_app> i, AdapterInterface ai) {
		context = c;
		items = i;
		adapterInterface = ai;
		dp8 = (int) Utils.dipToPixels(c, 8);
		dp4 = (int) Utils.dipToPixels(c, 4);
	}

	public void updateList(List<str_struct_app> i) {
		items = i;
		notifyDataSetChanged();
	}

	public void updateList(List<str_struct_app> i, boolean loading) {
		isLoading = loading;
		items = i;
		notifyDataSetChanged();
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty; for example, 10 apps while loading gives 11 positions, and
		// the last one is the footer.
		return (items == null ? 0 : items.size()) + (isLoading ? 1 : 0);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		int type = holder.getItemViewType();
		// The footer has no data to show, and its position, items.size(), would be out of range
		// for items.get.
		if (type == TYPE_LOADING) return;
		str_struct_app item = items.get(position);

		// The cast holds because onCreateViewHolder builds a ViewHolderApp for every view type
		// other than TYPE_LOADING.
		ViewHolderApp h = (ViewHolderApp) holder;

		// Loads the icon from the item's image string as a URI and fits it inside the view without
		// cropping; the launcher icon shows until the image arrives.
		Glide.with(context).load(Uri.parse(item.getImage()))
				.apply(RequestOptions.centerInsideTransform())
				.apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher))
				.into(h.icon);

		h.title.setText(item.getName());
		h.description.setText(item.getDescription());

		// Divides the stored rating by 20 for the star bar, so 100 becomes 5.0 stars and 70
		// becomes 3.5.
		h.rating.setRating((float) item.getRating() / 20f);

		h.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapterInterface.onClick(item);
			}
		});

		// The first row gets an 8dp top margin, the last position gets an 8dp bottom margin, and
		// all other edges get 4dp. While loading, the footer is the last position, so the final
		// app row keeps a 4dp bottom.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.cardView.getLayoutParams();
		params.setMargins(dp8, position == 0 ? dp8 : dp4, dp8, position == getItemCount() - 1 ? dp8 : dp4);
	}

	@Override
	public int getItemViewType(int position) {
		// Any position other than items.size() is an app row; a null list makes every position the
		// footer.
		return items != null && position != items.size() ? TYPE_ITEM : TYPE_LOADING;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ViewHolder viewHolder;
		View view;
		if (viewType != TYPE_LOADING) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_apps_item, parent, false);
			viewHolder = new ViewHolderApp(view, context);
		} else {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_apps_loading, parent, false);
			viewHolder = new ViewHolderLoading(view, context);
		}
		return viewHolder;
	}

	/**
	 * Base holder that remembers the view type it was created for.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		private int type;

		public ViewHolder(View itemView, Context context, int t) {
			super(itemView);
			type = t;
		}

		public int getType() {
			return type;
		}
	}

	public class ViewHolderLoading extends ViewHolder {

		ViewHolderLoading(View itemView, Context context) {
			super(itemView, context, TYPE_LOADING);
		}
	}

	public class ViewHolderApp extends ViewHolder {

		CardView cardView;
		ImageView icon;
		TextView title;
		TextView description;
		LinearLayout layout;
		RatingBar rating;

		/**
		 * Looks up the row's views and applies the application's Roboto Regular font; the Activity
		 * must belong to a WallpaperApplication, or the cast fails.
		 */
		public ViewHolderApp(View itemView, Activity context) {
			super(itemView, context, TYPE_ITEM);
			cardView = itemView.findViewById(R.id.ITEM_CARD);
			icon = itemView.findViewById(R.id.ITEM_IMAGE);
			title = itemView.findViewById(R.id.ITEM_TITLE);
			description = itemView.findViewById(R.id.ITEM_DESCRIPTION);
			layout = itemView.findViewById(R.id.ITEM_LAYOUT);
			rating = itemView.findViewById(R.id.ITEM_RATING);

			title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
			description.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
		}
	}
}
