/*
 * Shows a fixed list of attributions, each a title with a link, built from two parallel
 * string-array resources. The constructor stores the callback and runs generateList, which
 * rebuilds the items and redraws. onCreateViewHolder always inflates the same item layout.
 * onBindViewHolder fills in the title and link, sets the outer margins, and forwards a tap on the
 * row layout to onOpen.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_attributions;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class AdapterAttributions extends RecyclerView.Adapter<AdapterAttributions.ViewHolder> {

	private int dp8;
	private int dp4;
	private List<str_attributions> items;
	private Activity context;

	private AdapterInterface adapterInterface;

	public AdapterAttributions(Activity c, AdapterInterface ai) {
		context = c;
		adapterInterface = ai;
		dp8 = (int) Utils.dipToPixels(c, 8);
		dp4 = (int) Utils.dipToPixels(c, 4);

		generateList();
	}

	public interface AdapterInterface {
		void onOpen(str_attributions attributions);
	}

	/**
	 * Rebuilds the list from resources by pairing entry i of the title array with entry i of the
	 * link array. The link array needs at least as many entries as the title array, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void generateList() {
		if (items != null) items.clear();
		items = new ArrayList<>();
		String[] titles = context.getResources().getStringArray(R.array.attributions_title);
		String[] links = context.getResources().getStringArray(R.array.attributions_link);
		for (int i = 0; i < titles.length; i++) {
			items.add(new str_attributions(titles[i], links[i]));
		}
		// Matters when the list is rebuilt later; during the constructor no RecyclerView can be
		// attached yet.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
		str_attributions item = items.get(i);
		// onCreateViewHolder only ever builds ViewHolderItem, so this cast holds at every
		// position.
		ViewHolderItem h = (ViewHolderItem) holder;
		holder.title.setText(item.getTitle());
		h.subtitle.setText(item.getLink());

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapterInterface.onOpen(item);
			}
		});

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.cardView.getLayoutParams();
		// The first row gets 8dp at the top and the last row 8dp at the bottom; inner edges get
		// 4dp, so neighbouring cards sit 8dp apart.
		params.setMargins(dp8, i == 0 ? dp8 : dp4, dp8, i == getItemCount()-1 ? dp8 : dp4);
	}

	@NonNull
	@Override
	public AdapterAttributions.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_attributions_item, parent, false);
		return new ViewHolderItem(view);
	}

	/**
	 * Adds the link line to the card, row and title views that the base holder finds.
	 */
	public class ViewHolderItem extends ViewHolder {

		TextView subtitle;

		public ViewHolderItem(View view) {
			super(view);
			subtitle = view.findViewById(R.id.ITEM_SUB);

			subtitle.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
		}
	}

	/**
	 * As an inner class, it reads the adapter's Activity to reach the application's fonts; that
	 * Activity must belong to a WallpaperApplication.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		CardView cardView;
		LinearLayout layout;
		TextView title;

		public ViewHolder(View view) {
			super(view);
			cardView = view.findViewById(R.id.ITEM_CARD);
			layout = view.findViewById(R.id.ITEM_LAYOUT);
			title = view.findViewById(R.id.ITEM_TITLE);

			title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
}
