/*
 * Shows one paged list of photos in one of two modes, with native ads placed between the rows.
 * onCreateView builds a photo adapter over the photos list and wraps it in a MoPub ad adapter that
 * takes its ad slots from the server. It then starts the first page request, and a scroll listener
 * asks for the next page when scrolling stops near the end. getMore and its callback share the
 * page counter, the photos list and the isUpdate flag, and that flag allows one page request at a
 * time. Ads load in onResume, after the view exists, and the ad adapter is destroyed with the
 * view.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.adapter.AdapterSearchFirebase;
import ru.tallatix.wallpaper_qhd.async.AsyncGetPhoto;
import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

public class FragmentPhotosPage extends Fragment {

    private Types type;
    /**
     * Margin in rows from the end of the list at which the next page is requested; the scroll
     * listener compares against total rows minus this value.
     */
    private int threshold = 6;
    /**
     * True while a page request is outstanding. It stays true after an empty page, so no further
     * pages are requested for this view; only getMore's callback ever clears it.
     */
    private boolean isUpdate = false;
    /**
     * Zero-based number of the next page to request; it grows only after a page that returned
     * items.
     */
    private int page;
    private String lastId = null;
    /**
     * A new list object is made in each onCreateView and the adapter is built over it, so its
     * identity tells which view a reply belongs to.
     */
    private List<str_unsplash_image_firebase> photos;
    private AdapterSearchFirebase adapterSearch;
    private MoPubRecyclerAdapter mAdAdapter;

    /**
     * Mode of the page. Its id, not the enum itself, travels in the arguments bundle; getMore
     * sends 0 for ALL and 1 otherwise.
     */
    public enum Types {
        ALL(0),
        CURATED(1);

        private int id;

        Types(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Only the mode id is stored, under "type", so the fragment can be rebuilt from its arguments
     * alone.
     */
    public static FragmentPhotosPage newInstance(Types type) {
        Bundle b = new Bundle();
        b.putInt("type", type.getId());

        FragmentPhotosPage f = new FragmentPhotosPage();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos_page, container, false);

        // Maps the stored id back to the mode; a missing argument falls back to ALL's id 0.
        int typeId = getArguments().getInt("type", Types.ALL.getId());
        switch (typeId) {
            case 0:
                type = Types.ALL;
                break;
            case 1:
                type = Types.CURATED;
                break;
        }

        // Each new view starts again from page 0 with an empty list, because the rows of the
        // earlier view are gone.
        page = 0;
        photos = new ArrayList<>();

        RecyclerView mRecyclerView = view.findViewById(R.id.PHOTOS_RECYCLER);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A tap on a photo opens ActivityDetail with the photo as the "image" extra; explore taps
        // do nothing on this page.
        adapterSearch = new AdapterSearchFirebase(getActivity(), photos, new AdapterSearchFirebase.AdapterInterface() {
            @Override
            public void onClickImage(str_unsplash_image_firebase str_image) {
                Intent i = new Intent(getActivity(), ActivityDetail.class).putExtra("image", str_image);
                startActivity(i);
            }

            @Override
            public void onClickExplore(str_unsplash_explore explore) {

            }
        });

        // Binding for MoPub's own native ads, mapping each ad part to a view in
        // R.layout.mopub_native.
        ViewBinder mopubViewBinder = new ViewBinder.Builder(R.layout.mopub_native)
                .mainImageId(R.id.AD_IMAGE)
                .iconImageId(R.id.AD_ICON)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .callToActionId(R.id.AD_BUTTON)
                .privacyInformationIconImageId(R.id.AD_SPONSORED_ICON)
                .build();

        // Facebook native ads reuse the same layout; the title and the advertiser name are both
        // bound to AD_TITLE.
        FacebookAdRenderer.FacebookViewBinder fbBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.mopub_native)
                .titleId(R.id.AD_TITLE)
                .textId(R.id.AD_SUB)
                .mediaViewId(R.id.AD_IMAGE)
                .adIconViewId(R.id.AD_ICON)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .advertiserNameId(R.id.AD_TITLE)
                .callToActionId(R.id.AD_BUTTON)
                .build();

        // Google native ads are drawn into their own layout, with their own view ids.
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
                new GooglePlayServicesViewBinder.Builder(R.layout.admob_unified_native)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.ad_app_icon)
                        .titleId(R.id.ad_headline)
                        .textId(R.id.ad_body)
                        .callToActionId(R.id.ad_call_to_action)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());

        // Ad slots are placed where the MoPub server configuration says, not at positions fixed in
        // this code.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();

        MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(mopubViewBinder);
        // The ad adapter wraps adapterSearch and is what the RecyclerView shows, so every row
        // position here counts ad rows as well.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterSearch, adPositioning);

        // The three renderers are registered here, before onResume asks for ads.
        mAdAdapter.registerAdRenderer(myRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(fbBinder));
        mAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        mRecyclerView.setAdapter(mAdAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // Counted like the visible positions, on the RecyclerView's rows, ads included.
                int totalItemCount = mLayoutManager.getItemCount();

                // Only a stop of scrolling is checked. Example: first visible row 12, 8 children,
                // 25 rows in all: 12 + 8 = 20 ≥ 25 − 6 = 19, so the next page is requested. With
                // first visible row 10 the sum is 18 and nothing happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - threshold) && !isUpdate) {
                        // The flag is set before the call, so another stop while the request runs
                        // does nothing.
                        isUpdate = true;
                        getMore();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first page sets isUpdate too, so a scroll stop before it returns can't request the
        // same page again.
        isUpdate = true;
        getMore();

        return view;
    }

    /**
     * Requests the current page in the chosen mode and merges the reply into photos.
     */
    private void getMore() {
        // A response for a list that a newer view has replaced is dropped.
        final List<str_unsplash_image_firebase> requested = photos;
        if (getActivity() != null && !getActivity().isFinishing())
            new AsyncGetPhoto(getActivity(), page, type == Types.ALL ? 0 : 1) {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(final str_api_photos result) {
                    // Skipped when the activity is gone or finishing, so no toast or adapter
                    // update runs without a host.
                    if (getActivity() != null && !getActivity().isFinishing() && requested == photos) {
                        switch (result.getResponse()) {
                            // Response 0 is success: the items are appended and the adapter is
                            // handed the whole list again.
                            case 0:
                                photos.addAll(result.getItems());
                                adapterSearch.updateList(photos);

                                // An empty page leaves isUpdate true, which ends paging for this
                                // view. A page with items unlocks the listener and moves on to the
                                // next page number.
                                if (result.getItems().size() > 0) {
                                    isUpdate = false;
                                    page++;
                                }

                                break;
                            // Response -1 is shown as a connection error. page is unchanged, so
                            // the next qualifying scroll stop retries the same page.
                            case -1:
                                Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                                isUpdate = false;
                                break;
                            // Any other code is reported to both analytics services. Firebase gets
                            // the name with its space replaced, "Api_Error", and Facebook gets
                            // "Api Error" as it is.
                            default:
                                isUpdate = false;

                                Bundle bErr = new Bundle();
                                bErr.putString("Activity", FragmentPhotosPage.class.getName());
                                bErr.putString("Function", "AsyncGetPhoto: " + result.getResponse());
                                bErr.putString("Error", String.valueOf(result.getResponse()));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("Api Error".replace(" ", "_"), bErr);
                                AppEventsLogger.newLogger(getActivity()).logEvent("Api Error", bErr);
                                break;
                        }
                    }
                }
            };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are requested again on every resume; the null check skips this when no view has been
        // built.
        if (mAdAdapter != null)
            mAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
    }

    @Override
    public void onDestroyView() {
        // The ad adapter is destroyed along with its view, and the next onCreateView builds a new
        // one.
        if (mAdAdapter != null)
            mAdAdapter.destroy();
        super.onDestroyView();
    }
}
