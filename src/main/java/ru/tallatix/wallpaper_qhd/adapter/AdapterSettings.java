/*
 * Displays a settings list in a RecyclerView, drawing each str_settings entry either as a section
 * header or as a clickable item row, depending on its isHeader flag. getItemViewType picks the row
 * kind from the current list, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder dispatches to viewHeader or viewItem. Clicks on item rows are forwarded to the
 * AdapterInterface given at construction. The whole list is replaced through updateList, which
 * redraws every row.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.struct.str_settings;

public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; they choose the layout and holder class, and
     * each holder also stores its code in ViewHolder.type.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Held by reference, so changes made to this list elsewhere reach the screen only after a
     * notify call such as the one in updateList.
     */
    private List<str_settings> items;
    private AdapterInterface adapterInterface;
    /**
     * Used for fonts in the holders; its Application must be a WallpaperApplication, or the casts
     * in the holder constructors throw.
     */
    private Activity context;

    public AdapterSettings(Activity context, List<str_settings> items, AdapterInterface adapterInterface) {
        this.context = context;
        this.items = items;
        this.adapterInterface = adapterInterface;
    }

    /**
     * Swaps in the new list and redraws all rows, because no finer-grained change notification is
     * computed.
     */
    public void updateList(List<str_settings> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only triggers a full rebind of all rows; the argument is not read here.
     */
    public void setLoading(boolean loading) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // RecyclerView reports the type that getItemViewType gave when the holder was created, so
        // each cast below matches the holder class built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case TYPE_HEADER: {
                viewHeader((ViewHolderHeader) holder, position);
                break;
            }
            case TYPE_ITEM: {
                viewItem((ViewHolderItem) holder, position);
                break;
            }
        }
    }

    private void viewHeader(ViewHolderHeader holder, int position) {
        holder.title.setText(items.get(position).getTitle());
    }

    private void viewItem(ViewHolderItem holder, final int position) {
        holder.title.setText(items.get(position).getTitle());

        // The listener keeps the bind-time position and looks the item up in whatever list the
        // adapter holds at click time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onClick(items.get(position));
            }
        });

        // The divider is shown only when the next row starts a new section
        if (position != items.size() - 1 && !items.get(position + 1).isHeader()) {
            // The next row is another item in the same section, so no separator is drawn; for rows
            // [H, A, B, H, C], A ends up here.
            holder.divider.setVisibility(View.GONE);
        } else if (position == items.size() - 1) {
            // The last row never gets a divider; C in the example.
            holder.divider.setVisibility(View.GONE);
        } else {
            // The next row is a header, so the divider closes this section; B in the example.
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            // Any unknown view type falls through to the item layout and holder.
            default:
            case TYPE_ITEM: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_item, parent, false);
                return new ViewHolderItem(v, context);
            }

            case TYPE_HEADER: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_header, parent, false);
                return new ViewHolderHeader(v, context);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Common base so one adapter type can hold both row kinds; type is the view-type code passed
     * up by the subclass.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private int type;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public class ViewHolderItem extends ViewHolder {

        ImageView icon;
        TextView title;
        TextView subtitle;
        LinearLayout layout;
        FrameLayout divider;

        /**
         * Looks up the row's views once and sets the regular Roboto typeface on both text views,
         * so binding only has to fill in text.
         */
        public ViewHolderItem(View itemView, Activity context) {
            super(itemView, TYPE_ITEM);

            icon = itemView.findViewById(R.id.ITEM_IMAGE);
            title = itemView.findViewById(R.id.ITEM_TITLE);
            subtitle = itemView.findViewById(R.id.ITEM_SUBTITLE);
            layout = itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = itemView.findViewById(R.id.ITEM_DIVIDER);

            title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
            subtitle.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoRegular());
        }
    }

    public class ViewHolderHeader extends ViewHolder {

        TextView title;

        /**
         * Header titles use the medium typeface from the application's font set, not the regular
         * one used by item rows.
         */
        ViewHolderHeader(View itemView, Activity context) {
            super(itemView, TYPE_HEADER);

            title = itemView.findViewById(R.id.ITEM_TITLE);

            title.setTypeface(((WallpaperApplication) context.getApplication()).getFonts().getRobotoMedium());
        }
    }

    /**
     * Callback for item-row clicks; headers get no click listener, so only non-header entries are
     * passed here.
     */
    public interface AdapterInterface {
        void onClick(str_settings item);
    }
}
