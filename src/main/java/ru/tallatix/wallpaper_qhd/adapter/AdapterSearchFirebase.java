/*
 * Shows a vertical feed of image records in a RecyclerView, optionally headed by one row that
 * hosts a horizontal list of explore entries, and ends with at most one status row for loading,
 * empty or error. generateList flattens the explore list and the image list into adapterItems,
 * tagging each entry with its row type. getItemCount adds the status row when any of the three
 * flags is set. getItemViewType reads the tag, or picks the status kind for the extra index, and
 * onCreateViewHolder inflates the matching layout; only image rows are bound here. Card clicks and
 * explore clicks go out through AdapterInterface.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class AdapterSearchFirebase extends RecyclerView.Adapter<AdapterSearchFirebase.ViewHolder> {

    /**
     * Row kinds. The last three all share the single extra index past adapterItems.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_EXPLORE = 2;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_ERROR = 4;

    private Activity context;

    /**
     * These flags decide whether a trailing row exists. When more than one is set, error wins over
     * empty and empty wins over loading, which picks that row's layout.
     */
    private boolean isLoading;
    private boolean isEmpty;
    private boolean isError;

    private List<str_unsplash_image_firebase> itemsImage;
    private List<str_unsplash_explore> explores;

    /**
     * Rows in display order: an explore row at index 0 when explores is non-empty, then one row
     * per image.
     */
    private List<AdapterItems> adapterItems;

    /**
     * One nested adapter shared by every explore row holder.
     */
    private AdapterExploreSearch adapterExplore;

    private AdapterInterface adapterInterface;

    /**
     * Pixel values for 4, 8 and 16 dp, plus the display width in pixels, all computed once in the
     * constructor.
     */
    private int dp4;
    private int dp8;
    private int dp16;
    private int width;

    /**
     * Starts in the loading state, reads the display width and the explore column count, creates
     * the nested explore adapter and builds the rows. itemsImage must be non-null, because
     * generateList reads its size.
     */
    public AdapterSearchFirebase(Activity context, List<str_unsplash_image_firebase> itemsImage, AdapterInterface adapterListener) {
        isLoading = true;
        isEmpty = false;
        isError = false;

        this.context = context;
        this.itemsImage = itemsImage;
        this.adapterInterface = adapterListener;

        adapterItems = new ArrayList<>();

        Display display = context.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        width = outSize.x;

        dp16 = (int) Utils.dipToPixels(context, 16);
        dp4 = (int) Utils.dipToPixels(context, 4);
        dp8 = (int) Utils.dipToPixels(context, 8);

        TypedValue outValue = new TypedValue();
        context.getResources().getValue(R.dimen.explore_columns_search, outValue, true);
        Float columns = outValue.getFloat();

        // explores is not yet assigned here, so the list arrives later through setExplores.
        // Explore clicks are relayed to onClickExplore.
        adapterExplore = new AdapterExploreSearch(context, explores, columns, new AdapterExploreSearch.AdapterInterface() {
            @Override
            public void onClick(str_unsplash_explore item) {
                adapterInterface.onClickExplore(item);
            }
        });

        generateList();
    }

    /**
     * Replaces the image rows and redraws. The status flags are left untouched.
     */
    public void updateList(List<str_unsplash_image_firebase> itemsImage) {
        this.itemsImage = itemsImage;
        generateList();
        notifyDataSetChanged();
    }

    /**
     * Also sets the loading flag. The empty and error flags keep their values and still take
     * priority over loading in getItemViewType.
     */
    public void updateList(List<str_unsplash_image_firebase> itemsImage, boolean isLoading) {
        this.isLoading = isLoading;
        this.itemsImage = itemsImage;
        generateList();
        notifyDataSetChanged();
    }

    /**
     * Only flips the flag and redraws, without rebuilding the rows. While the flag is set, the
     * trailing row shows the empty layout unless isError is also set.
     */
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        notifyDataSetChanged();
    }

    /**
     * Error takes priority over empty and loading for the trailing row.
     */
    public void setError(boolean isError) {
        this.isError = isError;
        notifyDataSetChanged();
    }

    /**
     * Hands the list to the nested adapter and rebuilds, so a non-empty list puts the explore row
     * at index 0.
     */
    public void setExplores(List<str_unsplash_explore> explores) {
        this.explores = explores;
        adapterExplore.updateList(this.explores,false);

        generateList();
        notifyDataSetChanged();
    }

    /**
     * An empty explore list adds no row, so index 0 is then the first image.
     */
    private void generateList() {
        adapterItems.clear();

        if (this.explores != null && this.explores.size() != 0){
            adapterItems.add(new AdapterItems(this.explores));
        }

        // Native ad settings are read but not used yet
        ((WallpaperApplication) context.getApplication()).getPreferences().isAdsNative();
        ((WallpaperApplication) context.getApplication()).getPreferences().getAdsNativeStart();
        ((WallpaperApplication) context.getApplication()).getPreferences().getAdsNativeOffset();

        for (int i = 0; i < itemsImage.size(); i++) {
            adapterItems.add(new AdapterItems(itemsImage.get(i)));
        }
    }

    /**
     * Toggles the loading flag without rebuilding adapterItems.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Only one extra row is counted, even when several flags are true. Example: an explore row, 8
     * images and isError true give 1 + 8 + 1 = 10.
     */
    @Override
    public int getItemCount() {
        return (adapterItems == null ? 0 : adapterItems.size()) + ((isLoading || isEmpty || isError) ? 1 : 0);
    }

    /**
     * Status rows and explore rows are not bound here; explore content comes from the nested
     * adapter.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                bindViewItem((ViewHolderImage) holder, position);
                break;
            case TYPE_EXPLORE:
                bindViewExplore((ViewHolderExplore) holder);
                break;
        }
    }

    /**
     * Loads the small image and the avatar with Glide and sets the author and location text. It
     * then sizes the card so the image keeps its aspect ratio across the screen width.
     */
    private void bindViewItem(ViewHolderImage holder, int position) {
        final str_unsplash_image_firebase item = adapterItems.get(position).getImage();
        Glide.with(context).load(Uri.parse(item.getImageSmall())).apply(RequestOptions.centerCropTransform()).into(holder.image);
        Glide.with(context).load(Uri.parse(item.getUser_medium())).
                apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round)).into(holder.icon);

        holder.name.setText(context.getString(R.string.images_unsplash, item.getUser_name()));
        // Shows the country, followed by ", city" when a city is present. Example: country Norway
        // and city Oslo show "Norway, Oslo", and a null city shows "Norway".
        holder.subtitle.setText(item.getLocation_country() +(item.getLocation_city()!=null?", "+item.getLocation_city():""));

        // Visibility depends only on the country, so a row that has a city but no country shows no
        // subtitle. Visibility is set in both branches because holders are recycled.
        if (item.getLocation_country() == null || item.getLocation_country().length() == 0) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        // The final item captured here is the record bound now, so a recycled holder reports its
        // current row.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onClickImage(item);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The cast to float comes before the division, so this is not integer division. Example: a
        // width of 1080 px at density 3 gives 1032 px, and a 3000 x 2000 image then gives 1032 /
        // 3000 * 2000 = 688 px.
        holder.cardView.getLayoutParams().height = (int) ((float) (width - dp16) / item.getWidth() * item.getHeight());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cardView.getLayoutParams();
        // Outer edges get 8 dp and the gaps between cards get 4 dp. Because getItemCount counts
        // the status row, the last image gets 4 dp below it while that row is present. Position 0
        // is the explore row when one exists.
        params.setMargins(dp8, position == 0 ? dp8 : dp4, dp8, position >= getItemCount() - 1 ? dp8 : dp4);
    }

    private void bindViewExplore(final ViewHolderExplore holder) {

    }

    /**
     * The index just past adapterItems is the status row. Its kind follows the priority error,
     * then empty, then loading. Example: with 4 entries and both isEmpty and isLoading set,
     * position 4 is the empty row.
     */
    @Override
    public int getItemViewType(int position) {
        if (adapterItems != null && position != adapterItems.size()) {
            return adapterItems.get(position).getType();
        } else {
            if (isError){
                return TYPE_ERROR;
            }else if (isEmpty){
                return TYPE_EMPTY;
            }else
                return TYPE_LOADING;
        }
    }

    /**
     * Each type gets its own layout. Unknown types fall back to an image card.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_item, parent, false);
                return new ViewHolderImage(view, context);
            }

            case TYPE_EXPLORE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_explores_item, parent, false);
                return new ViewHolderExplore(view, context);
            }

            case TYPE_LOADING: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_loading, parent, false);
                return new ViewHolderLoading(view, context);
            }

            case TYPE_EMPTY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty, parent, false);
                return new ViewHolderEmpty(view, context);
            }

            case TYPE_ERROR: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_error, parent, false);
                return new ViewHolderError(view, context);
            }
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_item, parent, false);
        return new ViewHolderImage(view, context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface AdapterInterface {

        void onClickImage(str_unsplash_image_firebase item);

        void onClickExplore(str_unsplash_explore item);
    }

    /**
     * One row of the flattened list: an image, the explore list, or only a type. The type is what
     * getItemViewType returns.
     */
    public class AdapterItems {

        private int type;

        private str_unsplash_image_firebase image;

        private List<str_unsplash_explore> explores;

        public AdapterItems(str_unsplash_image_firebase image) {
            type = TYPE_ITEM;
            this.image = image;
        }

        /**
         * Makes a row that carries only a type, with no image and no explore list.
         */
        public AdapterItems(int type) {
            this.type = type;
        }

        public AdapterItems(List<str_unsplash_explore> explores) {
            type = TYPE_EXPLORE;
            this.explores = explores;
        }

        public List<str_unsplash_explore> getExplores() {
            return explores;
        }

        public str_unsplash_image_firebase getImage() {
            return image;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Base holder that remembers the row kind it was built for.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private int type;

        public ViewHolder(@NonNull View itemView, Context context, int type) {
            super(itemView);
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Views of one image card. The Activity's Application must be a WallpaperApplication, because
     * the typeface comes from it.
     */
    public class ViewHolderImage extends ViewHolder {

        TextView name, subtitle;
        ImageView icon, image;
        CardView cardView;
        ImageView download, set, share, like;

        public ViewHolderImage(@NonNull View itemView, Activity activity) {
            super(itemView, activity, TYPE_ITEM);

            cardView = itemView.findViewById(R.id.ITEM_LAYOUT);
            image = itemView.findViewById(R.id.ITEM_IMAGE);
            icon = itemView.findViewById(R.id.ITEM_ICON);
            subtitle = itemView.findViewById(R.id.ITEM_SUBTITLE);
            name = itemView.findViewById(R.id.ITEM_NAME);
            share = itemView.findViewById(R.id.ITEM_SHARE);
            set = itemView.findViewById(R.id.ITEM_SET);
            like = itemView.findViewById(R.id.ITEM_LIKE);
            download = itemView.findViewById(R.id.ITEM_DOWNLOAD);

            subtitle.setTypeface(((WallpaperApplication) activity.getApplication()).getFonts().getRobotoRegular());
            name.setTypeface(((WallpaperApplication) activity.getApplication()).getFonts().getRobotoRegular());
        }
    }


    /**
     * The loading, empty and error holders differ only in row type and layout. Each one sets the
     * typeface of its title view.
     */
    public class ViewHolderLoading extends ViewHolder {

        TextView title;
        ViewHolderLoading(@NonNull View itemView, Activity activity) {
            super(itemView, activity, TYPE_LOADING);

            title = itemView.findViewById(R.id.ITEM_TITLE);
            title.setTypeface(((WallpaperApplication) activity.getApplication()).getFonts().getRobotoRegular());

        }
    }

    public class ViewHolderEmpty extends ViewHolder {

        TextView title;
        ViewHolderEmpty(@NonNull View itemView, Activity activity) {
            super(itemView, activity, TYPE_EMPTY);

            title = itemView.findViewById(R.id.ITEM_TITLE);
            title.setTypeface(((WallpaperApplication) activity.getApplication()).getFonts().getRobotoRegular());
        }
    }

    public class ViewHolderError extends ViewHolder {

        TextView title;
        ViewHolderError(@NonNull View itemView, Activity activity) {
            super(itemView, activity, TYPE_ERROR);

            title = itemView.findViewById(R.id.ITEM_TITLE);
            title.setTypeface(((WallpaperApplication) activity.getApplication()).getFonts().getRobotoRegular());
        }
    }

    /**
     * Attaches the nested horizontal list to the shared explore adapter and fixes the row height
     * from the screen width and the column count.
     */
    public class ViewHolderExplore extends ViewHolder {

        RecyclerView recyclerView;

        LinearLayout content;

        public ViewHolderExplore(@NonNull View itemView, Activity activity) {
            super(itemView, activity, TYPE_EXPLORE);

            recyclerView = itemView.findViewById(R.id.ITEM_RECYCLER);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapterExplore);

            TypedValue outValue = new TypedValue();
            activity.getResources().getValue(R.dimen.explore_columns_search, outValue, true);
            Float columns = outValue.getFloat();

            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // Height is (width / columns - 16 dp) / 3 * 1.5, plus 12 dp. Example: a width of 1440
            // px, 4 columns and density 4 give (360 - 64) / 3 * 1.5 = 148, plus 48 = 196 px.
            params.height =(int) (((width / columns - dp16)/3 * 1.5)) + (int) Utils.dipToPixels(activity,12);

            content = itemView.findViewById(R.id.ITEM_LAYOUT);
            ViewGroup.LayoutParams paramsC = content.getLayoutParams();
            // The outer layout gets the same height as the nested list.
            paramsC.height =(int) (((width / columns - dp16)/3 * 1.5)) + (int) Utils.dipToPixels(activity,12);
        }
    }

}
