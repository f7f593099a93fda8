/*
 * Shows one category of photo collections (all, curated or featured) as an endlessly paged
 * single-column list with native ads mixed in. onCreateView reads the category id from the
 * arguments, builds the collections adapter and wraps it in a MoPub adapter that places ads at
 * server-chosen positions. Pages come from AsyncGetCollections: getMore sets isUpdate and the
 * adapter's loading state, and a successful response appends the items, advances page and clears
 * isUpdate, so only one request runs at a time. An idle scroll near the end of the list calls
 * getMore again.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import ru.tallatix.wallpaper_qhd.adapter.AdapterCollections;
import ru.tallatix.wallpaper_qhd.async.AsyncGetCollections;
import ru.tallatix.wallpaper_qhd.struct.str_api_collections;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_collection_firebase;

public class FragmentCollectionPage extends Fragment {
    /**
     * How many items before the end an idle scroll may stop and still trigger the next page.
     */
    private int threshold = 6;

    /**
     * Backing list shared with adapterCollections; each new view gets a new list, which lets stale
     * responses be told apart by reference.
     */
    private List<str_unsplash_collection_firebase> collections;
    /**
     * Zero-based page sent with the next request; it grows only after a non-empty page.
     */
    private int page;
    private AdapterCollections adapterCollections;
    private Types type;
    private MoPubRecyclerAdapter mAdAdapter;
    /**
     * True while a request is in flight or after an empty page; either way further loads are
     * blocked.
     */
    private boolean isUpdate = false;

    public static FragmentCollectionPage newInstance(Types section) {
        Bundle args = new Bundle();
        // The enum's id is stored rather than the enum itself and is mapped back in onCreateView.
        args.putInt("type", section.getId());
        FragmentCollectionPage fragment = new FragmentCollectionPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_collection_page, container, false);
        // Ids outside 0–2 leave type as it was; the ALL default applies only when the key is
        // missing.
        switch (getArguments().getInt("type", Types.ALL.getId())) {
            case 0:
                type = Types.ALL;
                break;
            case 1:
                type = Types.CURATED;
                break;
            case 2:
                type = Types.FEATURED;
                break;
        }
        // Reset on every new view, so coming back from the back stack reloads from the first page.
        page = 0;
        collections = new ArrayList<>();

        RecyclerView collection_page_recycler = view.findViewById(R.id.COLLECTION_RECYCLER);
        // A one-column grid lays out as a plain vertical list while still providing
        // findFirstVisibleItemPosition for the scroll check.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        collection_page_recycler.setLayoutManager(gridLayoutManager);
        adapterCollections = new AdapterCollections(getActivity(), collections, position -> {
            // Skips the transaction when the fragment has lost its activity or the activity is
            // finishing; position is handed straight to FragmentCollectionPhotos.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.MAIN_FRAGMENT, FragmentCollectionPhotos.newInstance(position), "f_collections_photos")
                        .addToBackStack("f_collections_photos")
                        .commitAllowingStateLoss();
        });

        final ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.mopub_native)
                .mainImageId(R.id.AD_IMAGE)
                .iconImageId(R.id.AD_ICON)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .callToActionId(R.id.AD_BUTTON)
                .privacyInformationIconImageId(R.id.AD_SPONSORED_ICON)
                .build();
        // Facebook ads reuse the mopub_native layout, with AD_TITLE filling both the title and the
        // advertiser name.
        final FacebookAdRenderer.FacebookViewBinder fbViewBinder = new FacebookAdRenderer
                .FacebookViewBinder.Builder(R.layout.mopub_native)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .mediaViewId(R.id.AD_IMAGE)
                .adIconViewId(R.id.AD_ICON)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .advertiserNameId(R.id.AD_TITLE)
                .callToActionId(R.id.AD_BUTTON)
                .build();
        final GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
                new GooglePlayServicesViewBinder.Builder(R.layout.admob_unified_native)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.ad_app_icon)
                        .titleId(R.id.ad_headline)
                        .textId(R.id.ad_body)
                        .callToActionId(R.id.ad_call_to_action)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());

        final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);
        // The MoPub adapter wraps adapterCollections, so positions and counts seen by the
        // RecyclerView include ad rows.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterCollections, adPositioning);
        mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(fbViewBinder));
        mAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        collection_page_recycler.setAdapter(mAdAdapter);

        //Pagination
        collection_page_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // This count includes ad rows inserted by the MoPub adapter.
                int totalItemCount = gridLayoutManager.getItemCount();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: first visible 10, 4 children, 20 items and threshold 6 give 14 >=
                    // 14, so the next page loads; with 30 items, 14 < 24 and nothing happens.
                    if (firstVisibleItemPosition + visibleItemCount >= totalItemCount - threshold) {
                        // End has been reached
                        if (!isUpdate) {
                            //load more data
                            getMore();
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        //end pagination

        getMore();
        return view;
    }

    private void getMore() {
        // Set before the request so scroll events during it cannot start a second one.
        isUpdate = true;
        adapterCollections.setLoading(true);
        getAllFirebase();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are requested again every time the fragment resumes.
        if (mAdAdapter != null) mAdAdapter.loadAds("YOUR_MOPUB_NATIVE_AD_UNIT_ID");
    }

    @Override
    public void onDestroyView() {
        // The ad adapter is destroyed together with the view it was created for in onCreateView.
        if (mAdAdapter != null) mAdAdapter.destroy();
        super.onDestroyView();
    }

    private void getAllFirebase() {
        // A response for a list that a newer view has replaced is dropped.
        final List<str_unsplash_collection_firebase> requested = collections;
        // When the activity is gone or finishing, no request starts and isUpdate stays true, so
        // the scroll listener will not retry.
        if (getActivity() != null && !getActivity().isFinishing())
            new AsyncGetCollections(getActivity(), page, type.getId()) {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(str_api_collections result) {
                    // requested and collections are compared by reference, so items are appended
                    // only to the list the request was made for.
                    if (getActivity() != null && !getActivity().isFinishing() && requested == collections) {
                        switch (result.getResponse()) {
                            case 0:
                                collections.addAll(result.getItems());
                                adapterCollections.updateList(collections);
                                // An empty page marks the end: isUpdate stays true, so no more
                                // loads are tried, and the loading indicator is turned off.
                                if (result.getItems().size() > 0) {
                                    isUpdate = false;
                                    page++;
                                } else {
                                    adapterCollections.setLoading(false);
                                }
                                break;
                            case -1:
                                Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                                // page is not advanced and isUpdate is cleared, so the next idle
                                // scroll near the end asks for the same page again.
                                isUpdate = false;
                                break;
                            default:
                                isUpdate = false;
                                // Example: a response of 404 gives the function text
                                // "AsyncGetCollections: 404".
                                String title = "AsyncGetCollections: " + result.getResponse();
                                Bundle params = new Bundle();
                                params.putString("Activity", FragmentCollectionPage.class.getName());
                                params.putString("Function", title);
                                params.putString("Error", String.valueOf(result.getResponse()));
                                // The Firebase event name becomes "Api_Error"; the Facebook logger
                                // gets "Api Error" with the same parameters.
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("Api Error".replace(" ", "_"), params);
                                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                                logger.logEvent("Api Error", params);
                                break;
                        }
                    }
                }
            };
    }

    public enum Types {
        /**
         * These ids match the cases read back in onCreateView and are sent to AsyncGetCollections
         * as the category.
         */
        ALL(0), CURATED(1), FEATURED(2);

        private final int id;

        Types(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
