/*
 * Shows a vertical feed of image results in a RecyclerView, optionally headed by one row that
 * hosts a horizontal nested list of explore entries. generateList flattens the caller's explore
 * list and image list into adapterItems, and getItemCount adds one trailing loading row while
 * isLoading is set. getItemViewType works out each row's kind from adapterItems,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only image rows,
 * because the explore row gets its content from the shared adapterExplore. Clicks on a card or on
 * an explore entry are passed out through AdapterInterface.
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
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class AdapterSearch extends RecyclerView.Adapter<AdapterSearch.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_EXPLORE = 2;

    private Activity context;
    /**
     * When true, getItemCount reports one extra row past adapterItems, and getItemViewType turns
     * that row into the loading row.
     */
    private boolean isLoading;
    private List<str_unsplash_image> itemsImage;
    private List<str_unsplash_explore> explores;
    /**
     * Flattened rows in display order: an explore row at index 0 when explores is set, then one
     * row per image in list order. generateList rebuilds it.
     */
    private List<AdapterItems> adapterItems;
    private AdapterInterface adapterInterface;
    /**
     * A single nested adapter shared by every explore row holder, so all explore rows show the
     * same list.
     */
    private AdapterExploreSearch adapterExplore;

    /**
     * Pixel sizes for 4, 8 and 16 dp are computed once. width is the display width in pixels and
     * is used to scale cards to the screen.
     */
    private int dp4;
    private int dp8;
    private int dp16;
    private int width;

    /**
     * Reads the display size and the explore column count once, creates the nested explore adapter
     * and builds the first row list. itemsImage must be non-null, because generateList reads its
     * size.
     */
    public AdapterSearch(Activity context, List<str_unsplash_image> itemsImage, AdapterInterface adapterListener) {
        isLoading = true;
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

        // The explores field is not yet assigned at this point, so the nested adapter receives its
        // list later through setExplores. Explore clicks are relayed to the caller's
        // onClickExplore.
        adapterExplore = new AdapterExploreSearch(context, explores, columns, new AdapterExploreSearch.AdapterInterface() {
            @Override
            public void onClick(str_unsplash_explore item) {
                adapterInterface.onClickExplore(item);
            }
        });

        generateList();
    }
    /**
     * Replaces the image rows and redraws everything. The loading flag keeps its current value.
     */
    public void updateList(List<str_unsplash_image> itemsImage) {
        this.itemsImage = itemsImage;
        generateList();
        notifyDataSetChanged();
    }

    /**
     * Same as updateList(List), but also sets whether the trailing loading row is shown.
     */
    public void updateList(List<str_unsplash_image> itemsImage, boolean isLoading) {
        this.isLoading = isLoading;
        this.itemsImage = itemsImage;
        generateList();
        notifyDataSetChanged();
    }

    /**
     * Gives the explore list to both the nested adapter and this adapter, then rebuilds the rows
     * so the explore row appears at index 0.
     */
    public void setExplores(List<str_unsplash_explore> explores) {
        this.explores = explores;
        adapterExplore.updateList(this.explores,false);

        generateList();
        notifyDataSetChanged();
    }

    /**
     * Row order matters: getItemViewType and the margin rules treat index 0 as the explore row
     * when one exists. A non-null but empty explores list still produces an explore row.
     */
    private void generateList() {
        adapterItems.clear();

        if (this.explores!=null){
            adapterItems.add(new AdapterItems(this.explores));
        }

        for (int i = 0; i < itemsImage.size(); i++) {
            adapterItems.add(new AdapterItems(itemsImage.get(i)));
        }
    }

    /**
     * Toggles only the trailing row. adapterItems is not rebuilt, so the positions of existing
     * rows do not change.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Example: an explore row, 10 images and isLoading true give 1 + 10 + 1 = 12 rows.
     */
    @Override
    public int getItemCount() {
        return (adapterItems == null ? 0 : adapterItems.size()) + (isLoading ? 1 : 0);
    }

    /**
     * Loading rows need no binding and explore rows are filled by the nested adapter, so only
     * image rows do work here.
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
     * Loads the small image and the author's avatar with Glide and sets the author text. It then
     * sizes the card so the image keeps its aspect ratio at full screen width.
     */
    private void bindViewItem(ViewHolderImage holder, int position) {
        final str_unsplash_image item = adapterItems.get(position).getImage();
        Glide.with(context).load(Uri.parse(item.getUrls().getSmall())).apply(RequestOptions.centerCropTransform()).into(holder.image);
        Glide.with(context).load(Uri.parse(item.getUser().getProfile_image().getMedium())).
                apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round)).into(holder.icon);

        holder.name.setText(context.getString(R.string.images_unsplash, item.getUser().getName()));
        holder.subtitle.setText(item.getUser().getLocation());

        // Hides the subtitle when the author has no location, so an empty line takes no space.
        // Visibility is set in both branches because holders are recycled.
        if (item.getUser().getLocation() == null || item.getUser().getLocation().length() == 0) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        // The captured item is the one bound now, so a recycled holder reports the row it
        // currently shows.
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

        // Card height scales the image to the display width minus the 8 dp margin on each side.
        // Example: a width of 1080 px at density 3 gives 1080 - 48 = 1032 px, and a 4000 x 6000
        // image then gives 1032 / 4000 * 6000 = 1548 px.
        holder.cardView.getLayoutParams().height = (int) ((width - dp16) / (float) item.getWidth() * item.getHeight());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cardView.getLayoutParams();
        // Outer edges get 8 dp and the gaps between cards get 4 dp on each side. The bottom test
        // uses getItemCount, which includes the loading row, so while loading the last image gets
        // 4 dp below it. With an explore row at index 0, the first image sits at position 1 and
        // gets 4 dp on top.
        params.setMargins(dp8, position == 0 ? dp8 : dp4, dp8, position >= getItemCount() - 1 ? dp8 : dp4);

    }

    private void bindViewExplore(final ViewHolderExplore holder) {

    }


    /**
     * Index adapterItems.size() is the one extra row, which exists only while isLoading is set.
     * Any other row with no image is the explore row. Example: with 5 entries, position 5 is the
     * loading row.
     */
    @Override
    public int getItemViewType(int position) {
        if (adapterItems != null && position != adapterItems.size()) {
            if (adapterItems.get(position).getImage() != null) {
                return TYPE_ITEM;
            } else {
                return TYPE_EXPLORE;
            }
        } else {
            return TYPE_LOADING;
        }
    }

    /**
     * Unknown view types fall back to the image row layout.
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
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_item, parent, false);
        return new ViewHolderImage(view, context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface AdapterInterface {

        void onClickImage(str_unsplash_image item);

        void onClickExplore(str_unsplash_explore item);
    }

    public class AdapterItems {

        private str_unsplash_image image;

        private List<str_unsplash_explore> explores;

        public AdapterItems(str_unsplash_image image) {
            this.image = image;
        }

        public AdapterItems(List<str_unsplash_explore> explores) {
            this.explores = explores;
        }

        public List<str_unsplash_explore> getExplores() {
            return explores;
        }

        public str_unsplash_image getImage() {
            return image;
        }
    }

    /**
     * Base holder that records the row kind it was created for.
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
     * Holds the views of one image card. The Activity's Application must be a
     * WallpaperApplication, because the cast is what supplies the typeface.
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
     * Connects the nested horizontal list to the shared explore adapter and fixes the row height
     * from the screen width and the explore column count.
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
            // Height is (width / columns - 16 dp) / 3 * 1.5, plus 12 dp. Example: a width of 1080
            // px, 3 columns and density 3 give (360 - 48) / 3 * 1.5 = 156, plus 36 = 192 px.
            params.height =(int) (((width / columns - dp16)/3 * 1.5)) + (int) Utils.dipToPixels(activity,12);

            content = itemView.findViewById(R.id.ITEM_LAYOUT);
            ViewGroup.LayoutParams paramsC = content.getLayoutParams();
            // The outer layout gets the same height, so it matches the nested list.
            paramsC.height =(int) (((width / columns - dp16)/3 * 1.5)) + (int) Utils.dipToPixels(activity,12);
        }
    }

    /**
     * Holder for the trailing loading row. It has no views to bind.
     */
    public class ViewHolderLoading extends ViewHolder {

        ViewHolderLoading(@NonNull View itemView, Context context) {
            super(itemView, context, TYPE_LOADING);
        }
    }

}
