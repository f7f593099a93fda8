/*
 * Shows the user's saved favorite wallpapers in a vertical list with native ads mixed in. When the
 * view is built, the favorites are read once from the user database held by the application and
 * put in an AdapterSearchFirebase. That adapter is wrapped in a MoPubRecyclerAdapter, which
 * inserts ad rows at server-chosen positions. Ads are requested on every resume, and the ad
 * wrapper is destroyed with the view, so each new view builds and owns a fresh one. Tapping an
 * image opens ActivityDetail with the image as the "image" extra.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterSearchFirebase;
import ru.tallatix.wallpaper_qhd.db.DatabaseUserHandler;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

public class FragmentFavorites extends Fragment {

    /**
     * Set in onCreateView and destroyed in onDestroyView; the null checks in the lifecycle methods
     * cover the time before a view has been built.
     */
    private MoPubRecyclerAdapter mAdAdapter;

    public FragmentFavorites() {
    }

    public static FragmentFavorites newInstance() {
        Bundle args = new Bundle();

        FragmentFavorites fragment = new FragmentFavorites();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // The casts require the host to be ActivityMain, and any other host throws
        // ClassCastException here; the subtitle is cleared so none from a previous screen remains.
        getActivity().setTitle(R.string.menu_favorites);
        ((ActivityMain)getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain)getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        RecyclerView recyclerFavorites = view.findViewById(R.id.FAVORITES_RECYCLER);
        recyclerFavorites.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Read only once per view creation and nothing in this class reloads it, so changes to
        // favorites appear only when the view is rebuilt.
        List<str_unsplash_image_firebase> images = ((WallpaperApplication) getActivity().getApplication()).getDatabaseUserHandler().selectImages(DatabaseUserHandler.ImageType.TYPE_FAVORITE);

        AdapterSearchFirebase adapterFavorites = new AdapterSearchFirebase(getActivity(), images, new AdapterSearchFirebase.AdapterInterface() {
            @Override
            public void onClickImage(str_unsplash_image_firebase image) {
                startActivity(new Intent(getActivity(), ActivityDetail.class)
                        .putExtra("image", image));
            }

            // Left empty, so tapping an explore entry in this list has no effect.
            @Override
            public void onClickExplore(str_unsplash_explore explore) {

            }
        });

        // Three binders map ad fields onto layouts: the static MoPub and Facebook renderers share
        // the mopub_native layout, while the Google Play Services renderer uses
        // admob_unified_native; registering all three lets the wrapper show a native ad from any
        // of these sources.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native)
                .mainImageId(R.id.AD_IMAGE)
                .iconImageId(R.id.AD_ICON)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .callToActionId(R.id.AD_BUTTON)
                .privacyInformationIconImageId(R.id.AD_SPONSORED_ICON)
                .build();
        final FacebookAdRenderer.FacebookViewBinder facebookBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.mopub_native)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .mediaViewId(R.id.AD_IMAGE)
                .adIconViewId(R.id.AD_ICON)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .advertiserNameId(R.id.AD_TITLE)
                .callToActionId(R.id.AD_BUTTON)
                .build();
        final GooglePlayServicesAdRenderer renderer = new GooglePlayServicesAdRenderer(
                new GooglePlayServicesViewBinder.Builder(R.layout.admob_unified_native)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.ad_app_icon)
                        .titleId(R.id.ad_headline)
                        .textId(R.id.ad_body)
                        .callToActionId(R.id.ad_call_to_action)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build()
        );
        final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        final MoPubStaticNativeAdRenderer staticAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        // The wrapper becomes the RecyclerView's adapter, so the row positions the list sees
        // include ad rows as well as favorites.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterFavorites, adPositioning);
        mAdAdapter.registerAdRenderer(staticAdRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(facebookBinder));
        mAdAdapter.registerAdRenderer(renderer);

        recyclerFavorites.setAdapter(mAdAdapter);

        // The list is already complete, so loading is switched off at once; with zero favorites
        // the adapter is also marked empty.
        adapterFavorites.setLoading(false);
        if(images.size() == 0){
            adapterFavorites.setEmpty(true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdAdapter != null) {
            mAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        }
    }

    @Override
    public void onDestroyView() {
        // The wrapper is released with the view; the next onCreateView makes a new one rather than
        // reusing this one.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
        }

        super.onDestroyView();
    }
}
