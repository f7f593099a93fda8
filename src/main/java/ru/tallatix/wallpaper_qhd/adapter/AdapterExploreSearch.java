/*
 * Supplies the cards for a horizontal strip of explore entries, with an optional trailing loading
 * row while more data is expected. The card and column sizes come from the screen width, which the
 * constructor reads once. The width is divided by the caller's column count and reduced by the
 * 16dp margin. Each bound card loads its small image with Glide and shows the uppercased name. A
 * tap is passed to the AdapterInterface callback. Leading and trailing items get an 8dp outer
 * margin and the others get 4dp.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Locale;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class AdapterExploreSearch extends RecyclerView.Adapter<AdapterExploreSearch.ViewHolder> {


    /**
     * Number of columns the screen width is split into; it is a float, so fractional values such
     * as 2.5 leave part of the next card visible.
     */
    private float widthCount;
    /**
     * Screen width in pixels, read once in the constructor; nothing here refreshes it later.
     */
    private int width;
    private int dp16;
    private int dp4;
    private int dp8;

    private Activity context;

    private List<str_unsplash_explore> items;

    /**
     * Starts true, so a new adapter shows the loading row even before any items arrive.
     */
    private boolean isLoading = true;

    private AdapterInterface adapterInterface;


    private final static int TYPE_ITEM = 0;
    private final static int TYPE_LOADING = 1;

    public interface AdapterInterface {

        void onClick(str_unsplash_explore item);
    }


    public AdapterExploreSearch(Activity context, List<str_unsplash_explore> items, float widthCount, AdapterInterface adapterInterface) {
        this.context = context;
        this.items = items;
        this.adapterInterface = adapterInterface;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        dp16 = (int) Utils.dipToPixels(context, 16);
        dp4 = (int) Utils.dipToPixels(context, 4);
        dp8 = (int) Utils.dipToPixels(context, 8);

        this.widthCount = widthCount;


    }

    /**
     * Leaves isLoading unchanged, so a visible loading row stays after the swap.
     */
    public void updateList(List<str_unsplash_explore> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateList(List<str_unsplash_explore> items, boolean isLoading) {
        this.isLoading = isLoading;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty. For example, 5 items while loading gives 6 rows, and
        // position 5 is the loading row.
        return (items == null ? 0 : items.size()) + ((isLoading) ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_ITEM:
                // Only positions below items.size() reach this branch, because getItemViewType
                // maps position items.size() to the loading row.
                final str_unsplash_explore item = items.get(position);
                ViewHolderExplore viewHolderExplore = (ViewHolderExplore) viewHolder;


                Glide.with(context).load(Uri.parse(item.getImageSmall()))
                        .apply(RequestOptions.centerCropTransform()).into(viewHolderExplore.image);
                Log.i("img", item.getImageSmall());

                // Locale.US keeps the uppercasing the same on every device locale; for example, a
                // Turkish locale would otherwise turn "i" into a dotted capital.
                viewHolderExplore.title.setText(item.getName().toUpperCase(Locale.US));

                // The listener captures this bind's item; a recycled holder gets a new listener on
                // its next bind.
                viewHolderExplore.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapterInterface.onClick(item);
                    }
                });


                ((LinearLayout.LayoutParams) viewHolderExplore.cardView.getLayoutParams()).setMargins(position == 0 ? dp8 : dp4, dp8, (position >= (getItemCount() - 1)) ? dp8 : dp4, dp4);
                break;
            case TYPE_LOADING:

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list, every position reports TYPE_LOADING; this matches getItemCount, which
        // then returns at most 1.
        return (items == null || position == items.size()) ? TYPE_LOADING : TYPE_ITEM;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == TYPE_LOADING)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_loading, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_explore_item, parent, false);


        // The holder type follows the same viewType check as the layout choice above, so a loading
        // layout always gets a ViewHolderLoading.
        return (viewType == TYPE_LOADING) ? new ViewHolderLoading(view, context) : new ViewHolderExplore(view, context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    /**
     * Base holder that records the row type it was built for.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private int type;

        public ViewHolder(View view, Context context, int type) {
            super(view);
            this.type = type;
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

    public class ViewHolderExplore extends ViewHolder {

        CardView cardView;
        ImageView image;
        TextView title;
        LinearLayout content;


        /**
         * Sizes are fixed once per holder, because width, widthCount and the dp values do not
         * change after construction.
         */
        public ViewHolderExplore(View v, Activity context) {
            super(v, context, TYPE_ITEM);

            content = v.findViewById(R.id.ITEM_CONTENT);

            cardView = v.findViewById(R.id.ITEM_LAYOUT);

            title = v.findViewById(R.id.ITEM_TITLE);
            image = v.findViewById(R.id.ITEM_IMAGE);


            title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoBold());

            // Card height is 1.5 times a third of one column's width
            cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // For example, with width 1080, widthCount 2 and dp16 48: 1080 / 2 = 540, 540 - 48 =
            // 492, 492 / 3 = 164, and 164 × 1.5 = 246 px.
            cardView.getLayoutParams().height = (int) ((((((float) width / widthCount) - dp16) / 3f) * 1.5));

            // One column wide; with the same numbers, 1080 / 2 = 540 px.
            content.getLayoutParams().width = (int) (width / widthCount);


        }
    }
}
