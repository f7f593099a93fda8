/*
 * Shows search results for one query: a paged photo list, a list of explore entries and native ads
 * between the rows. onCreateView reads the id, title and query from the arguments, sets the host's
 * title and builds the photo adapter inside a MoPub ad adapter. It then starts both the first
 * photo page and the explore request. Tapping an explore entry pushes a new instance of this
 * fragment for that entry onto the back stack, so searches can nest. Photo paging works as on the
 * photos page: one request at a time, guarded by isUpdate, and a page counter that grows only
 * after a non-empty page.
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
import ru.tallatix.wallpaper_qhd.async.AsyncGetExplore;
import ru.tallatix.wallpaper_qhd.async.AsyncGetExplorePhoto;
import ru.tallatix.wallpaper_qhd.struct.str_api_explore;
import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

public class FragmentSearch extends Fragment {

    /**
     * Explore entry id taken from the arguments; -1 turns off the explore request for this screen.
     */
    private int id;
    /**
     * Search text sent with both the photo request and the explore request; it is empty when the
     * argument is missing.
     */
    private String query;
    /**
     * Margin in rows from the end at which the scroll listener asks for the next page.
     */
    private int threshold = 6;
    /**
     * True while a photo page request is outstanding, and left true after an empty page so that
     * paging stops.
     */
    private boolean isUpdate = false;
    private int page;
    /**
     * A new list object is made for each view; getMore and getExplore both compare against it to
     * drop replies meant for an earlier view.
     */
    private List<str_unsplash_image_firebase> images;
    private AdapterSearchFirebase adapterSearch;
    /**
     * This list lives as long as the fragment, not the view, so onCreateView must clear it before
     * reloading or a returning view would show every entry twice.
     */
    private final List<str_unsplash_explore> explores = new ArrayList<>();
    private MoPubRecyclerAdapter mAdAdapter;

    /**
     * name becomes the activity title, while id and query drive the requests.
     */
    public static FragmentSearch newInstance(int id, String name, String query) {
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("title", name);
        b.putString("query", query);

        FragmentSearch f = new FragmentSearch();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Defaults apply when an argument is absent: id 0, which still loads explores, and an
        // empty title and query.
        id = getArguments().getInt("id", 0);
        String title = getArguments().getString("title", "");
        query = getArguments().getString("query", "");
        images = new ArrayList<>();
        page = 0;

        images.clear();
        explores.clear();

        // The host must be ActivityMain, or the casts below throw ClassCastException. The toolbar
        // subtitle is cleared and the menu icon is animated to its arrow state.
        getActivity().setTitle(title);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        RecyclerView mRecyclerView = view.findViewById(R.id.SEARCH_RECYCLE);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A photo tap opens ActivityDetail with the photo as the "image" extra, but only while the
        // activity is alive and not finishing.
        adapterSearch = new AdapterSearchFirebase(getActivity(), images, new AdapterSearchFirebase.AdapterInterface() {
            @Override
            public void onClickImage(str_unsplash_image_firebase str_image) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent i = new Intent(getActivity(), ActivityDetail.class).putExtra("image", str_image);
                    startActivity(i);
                }
            }

            @Override
            public void onClickExplore(str_unsplash_explore explore) {
                // Replaces the main container with a search for the chosen entry, added to the
                // back stack as "f_search" so that back returns here. This view is destroyed
                // meanwhile and rebuilt on return, which reloads from page 0.
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, but the transaction can then be lost on restore.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentSearch.newInstance(explore.getId(), explore.getName(), explore.getSearch()), "f_search")
                            .addToBackStack("f_search")
                            .commitAllowingStateLoss();
            }
        });

        // The adapter gets the explore list before any reply arrives; later calls pass the same
        // list object once it has been filled.
        adapterSearch.setExplores(explores);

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

        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();

        MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(mopubViewBinder);
        // The RecyclerView shows the ad adapter, which wraps adapterSearch, so the positions read
        // in the scroll listener include ad rows.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterSearch, adPositioning);

        mAdAdapter.registerAdRenderer(myRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(fbBinder));
        mAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        mRecyclerView.setAdapter(mAdAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();

                // When scrolling stops, the next page is requested if the visible rows reach
                // within threshold rows of the end and no request is pending. Example: first
                // visible row 3, 5 children, 14 rows in all: 3 + 5 = 8 ≥ 14 − 6 = 8, so it loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - threshold) && !isUpdate) {
                        // The flag is set before the call, so a second stop while the request runs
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

        // Photos and explore entries load in parallel, and neither waits for the other. The first
        // page sets isUpdate too, so a scroll stop before it returns can't request it again.
        isUpdate = true;
        getMore();
        getExplore();

        return view;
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
        // The ad adapter is destroyed along with its view; returning from a nested search builds a
        // new one.
        if (mAdAdapter != null)
            mAdAdapter.destroy();
        super.onDestroyView();
    }

    /**
     * Loads explore entries for the query, once for each view that onCreateView builds.
     */
    private void getExplore() {
        // A response for an earlier view, whose photo list a newer view has replaced, is dropped.
        final List<str_unsplash_image_firebase> requested = images;
        // Nothing is fetched while the activity is gone or finishing, or when id is -1.
        if (getActivity() != null && !getActivity().isFinishing())
            if (id != -1)
                new AsyncGetExplore(getActivity(), query) {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(final str_api_explore result) {
                        // The reply is used only if the host is still alive and images is still
                        // the list this view made.
                        if (getActivity() != null && !getActivity().isFinishing() && requested == images) {
                            switch (result.getResponse()) {
                                // On success the entries are appended to the shared list and
                                // handed to the adapter again.
                                case 0:
                                    explores.addAll(result.getItems());
                                    adapterSearch.setExplores(explores);
                                    break;
                                // This request shows its own connection toast, so a photo request
                                // failing at the same time shows a second one. Explore errors
                                // never touch isUpdate or page.
                                case -1:
                                    Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                                    break;
                                // Other codes are logged as "Api_Error" to Firebase and as "Api
                                // Error" to Facebook, tagged with this request's name.
                                default:
                                    Bundle bErr = new Bundle();
                                    bErr.putString("Activity", FragmentSearch.class.getName());
                                    bErr.putString("Function", "AsyncGetExplore: " + result.getResponse());
                                    bErr.putString("Error", String.valueOf(result.getResponse()));
                                    FirebaseAnalytics.getInstance(getActivity()).logEvent("Api Error".replace(" ", "_"), bErr);
                                    AppEventsLogger.newLogger(getActivity()).logEvent("Api Error", bErr);
                                    break;
                            }
                        }
                    }
                };
    }

    /**
     * Requests the current page of photo results for the query and appends them to images.
     */
    private void getMore() {
        // A response for a list that a newer view has replaced is dropped.
        final List<str_unsplash_image_firebase> requested = images;
        if (getActivity() != null && !getActivity().isFinishing())
            new AsyncGetExplorePhoto(getActivity(), page, query) {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(final str_api_photos result) {
                    if (getActivity() != null && !getActivity().isFinishing() && requested == images) {
                        switch (result.getResponse()) {
                            // Response 0 is success: the items are appended and the adapter is
                            // handed the whole list again.
                            case 0:
                                images.addAll(result.getItems());
                                adapterSearch.updateList(images);

                                // An empty page ends paging. isUpdate stays true and the adapter's
                                // loading state is set to false, a step the photos page does not
                                // take.
                                if (result.getItems().size() > 0) {
                                    isUpdate = false;
                                    page++;
                                } else
                                    adapterSearch.setLoading(false);
                                break;
                            // Response -1 is shown as a connection error. page is unchanged, so
                            // the next qualifying scroll stop retries the same page.
                            case -1:
                                Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                                isUpdate = false;
                                break;
                            // Any other code unlocks paging and is logged to both analytics
                            // services, with the space in the Firebase event name replaced.
                            default:
                                isUpdate = false;

                                Bundle bErr = new Bundle();
                                bErr.putString("Activity", FragmentSearch.class.getName());
                                bErr.putString("Function", "AsyncGetExplorePhoto: " + result.getResponse());
                                bErr.putString("Error", String.valueOf(result.getResponse()));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("Api Error".replace(" ", "_"), bErr);
                                AppEventsLogger.newLogger(getActivity()).logEvent("Api Error", bErr);
                                break;
                        }
                    }
                }
            };
    }

}
