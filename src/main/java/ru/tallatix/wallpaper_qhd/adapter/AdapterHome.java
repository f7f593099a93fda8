/*
 * Builds the home feed as a flat row list. An optional explore row comes first, then one row per
 * image, then a tail row that shows loading or an error. generateList rebuilds that row list from
 * the explores and images whenever either changes, and then the adapter notifies. The explore row
 * hosts a horizontal RecyclerView that uses one AdapterExploreSearch created in the constructor.
 * Every explore holder shares that instance. Image rows load the photo and the author avatar with
 * Glide. Their card height follows the image's aspect ratio at the screen width. Taps on images
 * and explore cards go to the two AdapterInterface callbacks.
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

public class AdapterHome extends RecyclerView.Adapter<AdapterHome.ViewHolder> {


    /**
     * One nested adapter shared by every explore row holder; setExplores feeds it directly.
     */
    private AdapterExploreSearch adapterExplore;
    /**
     * Null until setExplores is called; while null, generateList adds no explore row.
     */
    private List<str_unsplash_explore> explores;

    private Activity context;

    private List<str_unsplash_image_firebase> itemsImage;

    /**
     * Flattened rows in display order; the tail loading or error row is not stored here but is
     * added by getItemCount.
     */
    private List<AdapterItems> adapterItems;


    /**
     * When true, the tail row shows the error layout instead of the loading one; see
     * getItemViewType.
     */
    private boolean isError;

    private boolean isLoading = true;
    private AdapterInterface adapterInterface;


    private final static int TYPE_ITEM = 0;
    private final static int TYPE_LOADING = 1;
    private final static int TYPE_EXPLORE = 2;
    /**
     * The four type values must differ, because getItemViewType returns them to RecyclerView to
     * pick holders.
     */
    private final static int TYPE_ERROR = 4;


    private int width;
    private int dp16;
    private int dp4;
    private int dp8;

    public interface AdapterInterface {

        void onClickImage(str_unsplash_image_firebase item);

        void onClickExplore(str_unsplash_explore item);
    }


    /**
     * items must be non-null, because generateList calls size() on it at the end of construction.
     */
    public AdapterHome(Activity context, List<str_unsplash_image_firebase> items, AdapterInterface adapterInterface) {
        this.context = context;
        this.itemsImage = items;
        this.adapterInterface = adapterInterface;

        adapterItems = new ArrayList<>();

        isError = false;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        dp16 = (int) Utils.dipToPixels(context, 16);
        dp4 = (int) Utils.dipToPixels(context, 4);
        dp8 = (int) Utils.dipToPixels(context, 8);

        TypedValue typedValue = new TypedValue();
        // Reads a float dimension resource; resolveRefs true follows any reference, and getFloat
        // expects the resource to be declared as a float.
        context.getResources().getValue(R.dimen.explore_columns_search, typedValue, true);
        float widthSpan = typedValue.getFloat();

        // explores is still null here, so the nested adapter starts empty, showing only its
        // loading row until setExplores supplies a list.
        adapterExplore = new AdapterExploreSearch(context, explores, widthSpan, new AdapterExploreSearch.AdapterInterface() {
            @Override
            public void onClick(str_unsplash_explore item) {
                adapterInterface.onClickExplore(item);
            }
        });

        // Builds the initial rows; with no explores yet, the images start at row 0.
        generateList();
    }

    /**
     * Rebuilds before notifying, so RecyclerView never reads a row list that is out of sync with
     * itemsImage.
     */
    public void updateList(List<str_unsplash_image_firebase> items) {
        this.itemsImage = items;
        generateList();
        notifyDataSetChanged();
    }

    public void updateList(List<str_unsplash_image_firebase> items, boolean isLoading) {
        this.isLoading = isLoading;
        this.itemsImage = items;
        generateList();
        notifyDataSetChanged();
    }

    /**
     * Passing false turns off the nested loading row; the rebuild then inserts the explore row at
     * position 0 and shifts every image down by one.
     */
    public void setExplores(List<str_unsplash_explore> explores) {
        this.explores = explores;

        adapterExplore.updateList(explores, false);

        generateList();
        this.notifyDataSetChanged();
    }

    /**
     * Only flips the tail row; the stored rows are not rebuilt.
     */
    public void setError(boolean error) {
        isError = error;
        notifyDataSetChanged();
    }

    /**
     * Clearing first means repeated calls replace the rows instead of adding duplicates; the order
     * is the explore row, then the images in list order.
     */
    private void generateList() {
        this.adapterItems.clear();
        if (this.explores != null) {
            adapterItems.add(new AdapterItems(this.explores));
        }
        ((WallpaperApplication) context.getApplication()).getPreferences().isAdsNative();
        ((WallpaperApplication) context.getApplication()).getPreferences().getAdsNativeStart();
        ((WallpaperApplication) context.getApplication()).getPreferences().getAdsNativeOffset();

        // Requires a non-null itemsImage; an empty list yields at most the explore row.
        for (int i = 0; i < itemsImage.size(); i++) {
            adapterItems.add(new AdapterItems(itemsImage.get(i)));
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // One tail row is added if either flag is set. For example, with explores set, 10 images
        // and loading, the count is 1 + 10 + 1 = 12.
        return ((adapterItems == null) ? 0 : adapterItems.size()) + ((isLoading || isError) ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Loading and error rows have no per-position data, so they are not bound.
        switch (viewHolder.getItemViewType()) {
            case TYPE_ITEM:
                bindViewItem((ViewHolderImage) viewHolder, position);
                break;
            case TYPE_EXPLORE:
                bindViewExplore((ViewHolderExplore) viewHolder);
                break;
        }
    }


    private void bindViewItem(ViewHolderImage viewHolder, int position) {

        // position indexes adapterItems directly, and the explore row, when present, already
        // occupies index 0.
        final str_unsplash_image_firebase item = adapterItems.get(position).getImage();


        Glide.with(context).load(Uri.parse(item.getImageSmall()))
                .apply(RequestOptions.centerCropTransform()).into(viewHolder.image);


        // The placeholder shows until the avatar loads; circleCrop makes it round.
        Glide.with(context).load(Uri.parse(item.getUser_medium()))
                .apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round)).into(viewHolder.icon);

        viewHolder.name.setText(context.getString(R.string.images_unsplash, item.getUser_name()));

        // Gives "country, city", or just the country when the city is null, for example "Norway,
        // Oslo".
        viewHolder.subtitle.setText(item.getLocation_country() + (item.getLocation_city() != null ? (", " + item.getLocation_city()) : ""));


        // Hiding on a null or empty country also covers the case where the line above wrote "null"
        // as the country text.
        if (item.getLocation_country() == null || item.getLocation_country().length() == 0)
            viewHolder.subtitle.setVisibility(View.GONE);
        else
            viewHolder.subtitle.setVisibility(View.VISIBLE);


        // Captures this bind's item, so a recycled holder reports the image it currently shows.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onClickImage(item);
            }
        });

        viewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewHolder.set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewHolder.like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Keep the image's aspect ratio at the available width
        viewHolder.cardView.getLayoutParams().height = (int) ((float) (width - dp16) / item.getWidth() * item.getHeight());

        ((LinearLayout.LayoutParams)viewHolder.cardView.getLayoutParams()).setMargins(dp8, position == 0 ? dp8 : dp4, dp8, (position >= (getItemCount() - 1)) ? dp8 : dp4);

    }


    @Override
    public int getItemViewType(int position) {
        // The slot right after the last stored row is the tail row, and an error takes precedence
        // over loading. For example, with 11 rows and isError set, position 11 gives TYPE_ERROR.
        return (adapterItems == null || position == adapterItems.size()) ? (isError ? TYPE_ERROR : TYPE_LOADING) : adapterItems.get(position).getType();
    }


    /**
     * Each type gets its own layout and holder; default handles TYPE_ITEM.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_loading, parent, false);
                return new ViewHolderLoading(view, context);
            case TYPE_EXPLORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_explores_item, parent, false);
                return new ViewHolderExplore(view, context);
            case TYPE_ERROR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_error, parent, false);
                return new ViewHolderError(view, context);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_item, parent, false);
                return new ViewHolderImage(view, context);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Base holder that records the row type it was created for.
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

    private void bindViewExplore(ViewHolderExplore viewHolder) {
    }

    /**
     * Hosts the horizontal explore strip; its height is set to one explore card plus spacing, so
     * the strip does not resize as cards load.
     */
    public class ViewHolderExplore extends ViewHolder {

        RecyclerView recyclerView;
        LinearLayout content;

        public ViewHolderExplore(View v, Activity ctx) {
            super(v, ctx, TYPE_EXPLORE);

            recyclerView = v.findViewById(R.id.ITEM_RECYCLER);
            recyclerView.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
            // Attaches the shared nested adapter, so every explore holder shows the same list.
            recyclerView.setAdapter(adapterExplore);

            TypedValue typedValue = new TypedValue();
            ctx.getResources().getValue(R.dimen.explore_columns_search, typedValue, true);
            // Same column count that the constructor passed to the nested adapter, so the heights
            // agree with the explore card heights.
            float widthSpan = typedValue.getFloat();

            // Explore card height plus 12dp of spacing
            recyclerView.getLayoutParams().height = ((int) (((((float) width / widthSpan) - dp16) / 3f) * 1.5)) + (int) Utils.dipToPixels(ctx, 12);


            content = v.findViewById(R.id.ITEM_LAYOUT);

            // Matches the outer layout to the strip. With width 1080, a span of 2 and density 3:
            // 246 + 36 = 282 px.
            content.getLayoutParams().height = ((int) (((((float) width / widthSpan) - dp16) / 3f) * 1.5)) + (int) Utils.dipToPixels(ctx, 12);


        }
    }

    /**
     * Holds the views of one image card; fonts are set once here, not on each bind.
     */
    public class ViewHolderImage extends ViewHolder {

        TextView name;
        TextView subtitle;

        ImageView icon;
        ImageView image;

        ImageView download;
        ImageView like;
        ImageView set;
        ImageView share;

        CardView cardView;

        public ViewHolderImage(View v, Activity context) {

            super(v, context, TYPE_ITEM);
            cardView = v.findViewById(R.id.ITEM_LAYOUT);

            image = v.findViewById(R.id.ITEM_IMAGE);
            icon = v.findViewById(R.id.ITEM_ICON);
            subtitle = v.findViewById(R.id.ITEM_SUBTITLE);
            name = v.findViewById(R.id.ITEM_NAME);

            share = v.findViewById(R.id.ITEM_SHARE);
            set = v.findViewById(R.id.ITEM_SET);
            like = v.findViewById(R.id.ITEM_LIKE);
            download = v.findViewById(R.id.ITEM_DOWNLOAD);


            subtitle.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
            name.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());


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

    /**
     * One row of the flattened list; only the field that matches type is set, so getImage returns
     * null for an explore row.
     */
    public class AdapterItems {

        private int type;

        private str_unsplash_image_firebase image;

        private List<str_unsplash_explore> explores;

        public AdapterItems(str_unsplash_image_firebase item) {
            type = TYPE_ITEM;
            image = item;
        }

        public AdapterItems(List<str_unsplash_explore> item) {
            type = TYPE_EXPLORE;
            explores = item;
        }

        /**
         * Carries only a type; image and explores stay null.
         */
        public AdapterItems(int type) {
            this.type = type;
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


}
