/*
 * Lists the images recorded as downloads in the app's user database, with native ads mixed in.
 * onCreateView reads the rows once from DatabaseUserHandler through WallpaperApplication. It wraps
 * an AdapterSearchFirebase over them in a MoPubRecyclerAdapter and marks the adapter empty when
 * there are no rows; tapping an image opens ActivityDetail. Ads are requested in onResume and
 * released in onDestroyView through the mAdAdapter field that onCreateView sets.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentDownloads extends Fragment {

    /**
     * Set in onCreateView and used by onResume and onDestroyView; it is null until a view has been
     * created.
     */
    private MoPubRecyclerAdapter mAdAdapter;

    /**
     * Takes no parameters, and the arguments bundle stays empty.
     */
    public static FragmentDownloads newInstance(){

        Bundle args = new Bundle();
        FragmentDownloads fragment = new FragmentDownloads();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);

        getActivity().setTitle(R.string.menu_downloads);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        RecyclerView downloads_recycle = rootView.findViewById(R.id.DOWNLOADS_RECYCLER);
        downloads_recycle.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The application object must be WallpaperApplication and the host must be ActivityMain.
        // The query runs while the view is being built, so the list shows the database at that
        // moment and is read again each time the view is recreated.
        DatabaseUserHandler db = ((WallpaperApplication) getActivity().getApplication()).getDatabaseUserHandler();
        final List<str_unsplash_image_firebase> images = db.selectImages(DatabaseUserHandler.ImageType.TYPE_DOWNLOAD);
        final AdapterSearchFirebase adapterSearch = new AdapterSearchFirebase(getActivity(), images, new AdapterSearchFirebase.AdapterInterface() {
            @Override
            public void onClickImage(str_unsplash_image_firebase image) {
                // Passes the tapped image to ActivityDetail as the "image" extra.
                startActivity(new Intent(getActivity(), ActivityDetail.class)
                        .putExtra("image", image));
            }

            @Override
            public void onClickExplore(str_unsplash_explore explore) {

            }
        });

        // Uses the same ad layouts as the collection photos screen: MoPub static and Facebook ads
        // share mopub_native, and Google ads use admob_unified_native.
        ViewBinder binder = new ViewBinder.Builder(R.layout.mopub_native)
                .mainImageId(R.id.AD_IMAGE)
                .iconImageId(R.id.AD_ICON)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .callToActionId(R.id.AD_BUTTON)
                .privacyInformationIconImageId(R.id.AD_SPONSORED_ICON)
                .build();

        FacebookAdRenderer.FacebookViewBinder facebook_binder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.mopub_native)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .mediaViewId(R.id.AD_IMAGE)
                .adIconViewId(R.id.AD_ICON)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .advertiserNameId(R.id.AD_TITLE)
                .callToActionId(R.id.AD_BUTTON)
                .build();

        GooglePlayServicesViewBinder googlePlayServicesViewBinder = new GooglePlayServicesViewBinder.Builder(R.layout.admob_unified_native)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.ad_app_icon)
                .titleId(R.id.ad_headline)
                .textId(R.id.ad_body)
                .callToActionId(R.id.ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        GooglePlayServicesAdRenderer ads_google = new GooglePlayServicesAdRenderer(googlePlayServicesViewBinder);

        final MoPubNativeAdPositioning.MoPubServerPositioning moPubServerPositioning = MoPubNativeAdPositioning.serverPositioning();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(binder);

        // The RecyclerView gets the ad wrapper instead of adapterSearch, so ad rows appear between
        // downloads at positions chosen by the server.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterSearch, moPubServerPositioning);
        mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(facebook_binder));
        mAdAdapter.registerAdRenderer(ads_google);

        downloads_recycle.setAdapter(mAdAdapter);
        // The data is already local, so the loading state is cleared at once instead of waiting
        // for a request.
        adapterSearch.setLoading(false);

        // With no downloads, the adapter is switched to its empty state.
        if (images.size() == 0)
            adapterSearch.setEmpty(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdAdapter != null) {
            // Ads are requested on every resume.
            mAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the ad resources before the view is torn down; this is skipped if no view was
        // created.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
        }
        super.onDestroyView();
    }
}
