/*
 * Stand-in for the MoPub native-ads SDK (an ad service, not rebuilt here): only the members the
 * app calls. No ad is ever placed.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps the app's adapter and shows its rows unchanged, with no ad rows between them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter original;

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter original, MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this.original = original;
        original.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void loadAds(String adUnitId) {
    }

    public void destroy() {
    }

    @Override
    public int getItemCount() {
        return original.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return original.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        original.onBindViewHolder(holder, position);
    }
}
