/*
 * Shows the photos of one collection in a vertical list with native ads mixed in. newInstance
 * packs the collection into the arguments, and onCreateView unpacks it and sets up the toolbar. It
 * then builds an AdapterSearchFirebase over the images list, wraps it in the MoPubRecyclerAdapter
 * that the RecyclerView actually uses, and calls getMore. getMore's result handler either appends
 * the returned photos to images and refreshes the inner adapter, or reports the failure. Ads are
 * requested in onResume and released in onDestroyView through the mAdAdapter field that
 * onCreateView sets.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterSearchFirebase;
import ru.tallatix.wallpaper_qhd.async.AsyncGetCollectionPhoto;
import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_collection_firebase;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

public class FragmentCollectionPhotos extends Fragment {

    private int threshold = 6;
    private boolean isUpdate = false;

    /**
     * The collection whose photos are shown; it is set from the arguments in onCreateView, and its
     * id is passed to the request in getMore.
     */
    private str_unsplash_collection_firebase collection;
    /**
     * The backing list handed to adapterSearch; getMore appends to this same instance, so the
     * fragment and the adapter share one list.
     */
    private List<str_unsplash_image_firebase> images;
    private AdapterSearchFirebase adapterSearch;
    /**
     * Wraps adapterSearch and inserts ad rows; this is the adapter attached to the RecyclerView,
     * so the ad lifecycle calls go through it.
     */
    private MoPubRecyclerAdapter mAdAdapter;

    /**
     * Stores the collection as a Serializable under the "collection" key, which onCreateView reads
     * back; a fragment built any other way has no arguments and fails in onCreateView.
     */
    public static FragmentCollectionPhotos newInstance(str_unsplash_collection_firebase collection){

        Bundle args = new Bundle();
        args.putSerializable("collection", collection);
        FragmentCollectionPhotos fragment = new FragmentCollectionPhotos();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection_photos, container, false);

        // The host must be ActivityMain, because the toolbar and menu calls below cast to it; this
        // screen animates the menu icon to the arrow state, while the other screens here use the
        // burger state.
        this.collection = (str_unsplash_collection_firebase) getArguments().getSerializable("collection");
        getActivity().setTitle(collection.getTitle());
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        RecyclerView collection_recycle = rootView.findViewById(R.id.COLLECTION_RECYCLE);
        collection_recycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list is made each time the view is created, so coming back to this fragment
        // loads the photos again through getMore instead of reusing the old ones.
        this.images = new ArrayList<>();
        this.adapterSearch = new AdapterSearchFirebase(getActivity(), images, new AdapterSearchFirebase.AdapterInterface() {
            @Override
            public void onClickImage(str_unsplash_image_firebase image) {
                // getActivity() is null once the fragment is detached, so a tap opens
                // ActivityDetail only while the fragment is attached to a live activity; the image
                // travels as the "image" extra.
                if(!(getActivity() == null || getActivity().isFinishing())){
                    startActivity(new Intent(getActivity(), ActivityDetail.class)
                            .putExtra("image", image));
                }
            }

            @Override
            public void onClickExplore(str_unsplash_explore explore) {

            }
        });

        // One renderer is built for each ad source: the MoPub static layout and the Facebook
        // layout share mopub_native and its view ids, while Google ads use admob_unified_native.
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

        // With server positioning, the ad server's configuration decides where ads appear in the
        // list, not fixed indexes in this code.
        final MoPubNativeAdPositioning.MoPubServerPositioning moPubServerPositioning = MoPubNativeAdPositioning.serverPositioning();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(binder);

        // The RecyclerView gets mAdAdapter and not adapterSearch, so the positions it sees include
        // ad rows, and the MoPub adapter maps them back to adapterSearch's items.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterSearch, moPubServerPositioning);
        mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(facebook_binder));
        mAdAdapter.registerAdRenderer(ads_google);

        collection_recycle.setAdapter(mAdAdapter);

        // Loading starts only after the adapter is attached, so the setLoading call in getMore
        // acts on the adapter the list already shows.
        getMore();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdAdapter != null) {
            // Ads are requested each time the fragment resumes, using the ad unit id given here.
            mAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the ad resources before the view goes away; the null check covers a fragment
        // whose onCreateView never ran.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
        }
        super.onDestroyView();
    }

    private void getMore(){
        // Marks the list as loading before the request; only the success branch clears this flag.
        adapterSearch.setLoading(true);

        new AsyncGetCollectionPhoto(getActivity(), collection.getId()) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(str_api_photos photo) {

                // The result can arrive after the user has left the screen, so nothing is touched
                // unless the fragment is still attached to an activity that is not finishing.
                if(!(getActivity() == null || getActivity().isFinishing())) {

                    switch (photo.getResponse()){
                        // -1 means a connection failure, which is shown as a long toast.
                        case -1:

                            Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                            isUpdate = false;
                            break;

                        case 0:

                            // On success the new items are appended to the shared list and the
                            // adapter is refreshed with it; for example, 20 photos already shown
                            // plus 20 returned gives 40.
                            images.addAll(photo.getItems());
                            adapterSearch.updateList(images);
                            adapterSearch.setLoading(false);

                            break;

                        default:

                            // Any other code is an API error. It is logged to Firebase Analytics
                            // and to Facebook app events with this class name, a Function label
                            // and the code.
                            isUpdate = false;
                            Bundle params = new Bundle();
                            params.putString("Activity", FragmentCollectionPhotos.class.getName());
                            params.putString("Function","AsyncGetCollectionPhoto: " + photo.getResponse());
                            params.putString("Error", String.valueOf(photo.getResponse()));

                            String event = "Api Error";
                            // Firebase event names cannot contain spaces, so Firebase gets
                            // "Api_Error" while Facebook gets "Api Error" unchanged.
                            FirebaseAnalytics.getInstance(getActivity()).logEvent(event.replace(" ", "_"), params);
                            AppEventsLogger.newLogger(getActivity()).logEvent(event, params);

                            break;
                    }
                }
            }
        };
    }
}
