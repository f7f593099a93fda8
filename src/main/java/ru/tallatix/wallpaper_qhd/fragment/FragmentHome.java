/*
 * Builds the home feed: a vertical list of wallpapers fetched page by page, a small random row of
 * explore shortcuts, and native ads mixed in by a MoPubRecyclerAdapter wrapping AdapterHome. The
 * first page is requested 400 ms after the view is built, and later pages when scrolling stops
 * within threshold rows of the end. The scroll listener, the delayed start and getRandomImages
 * share page, isUpdate and the images list. isUpdate lets only one request run at a time, and page
 * advances only after a non-empty page arrives. Explore taps replace the main fragment with an
 * explore or search screen.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterHome;
import ru.tallatix.wallpaper_qhd.async.AsyncGetPhoto;
import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Preferences;

public class FragmentHome extends Fragment {

    /**
     * page is the next page to request and is reset to 0 with each new view; threshold is how many
     * rows from the end a stopped scroll may be before the next page is fetched.
     */
    private int page, threshold;
    /**
     * True while a page request is in flight, blocking further requests; it is cleared on every
     * reply except a successful empty page, which leaves loading stopped for this view.
     */
    private boolean isUpdate;

    /**
     * Replaced by a new list in each onCreateView; getRandomImages compares against it by
     * reference.
     */
    private List<str_unsplash_image_firebase> images;
    private AdapterHome adapterHome;
    private MoPubRecyclerAdapter mAdAdapter;

    public FragmentHome(){
        threshold = 6;
        isUpdate = false;
    }

    public static FragmentHome newInstance() {
        Bundle args = new Bundle();

        FragmentHome fragment = new FragmentHome();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        getActivity().setTitle(getString(R.string.app_name));
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);

        images = new ArrayList<>();
        page = 0;

        ((ActivityMain)getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain)getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        // Explore entries come from stored preferences; an empty list skips the shortcut row
        // below.
        List<str_unsplash_explore> items = ((WallpaperApplication) getActivity().getApplication()).getPreferences().getExplorers();

        RecyclerView recyclerHome = view.findViewById(R.id.HOME_RECYCLER);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerHome.setLayoutManager(linearLayoutManager);
        recyclerHome.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Both the first visible position and totalItemCount count the MoPub wrapper's
                // rows, ads included.
                int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                // Example with threshold 6: first visible row 20, 5 rows on screen and 30 rows in
                // all gives 25 >= 24, so the next page is requested once scrolling stops; isUpdate
                // is set first so another stop during the request does nothing.
                if(state == RecyclerView.SCROLL_STATE_IDLE && (pastVisibleItems + visibleItemCount >= totalItemCount - threshold) && !isUpdate) {
                    isUpdate = true;
                    getRandomImages();
                }

                super.onScrollStateChanged(recyclerView, state);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapterHome = new AdapterHome(getActivity(), images, new AdapterHome.AdapterInterface() {
            @Override
            public void onClickImage(str_unsplash_image_firebase image) {
                startActivity(new Intent(getActivity(), ActivityDetail.class)
                        .putExtra("image", image));
            }

            @Override
            public void onClickExplore(str_unsplash_explore explore) {
                // "!" marks the entry that opens the full explore screen
                if(explore.getSearch().equals("!")) {
                    // Both branches replace the main container and push onto the back stack, so
                    // Back returns to home; commitAllowingStateLoss lets the commit go through
                    // even after the activity has saved its state, though the change may then be
                    // lost on restore.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentExplore.newInstance(),
                                    "f_explore").addToBackStack("f_explore").commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentSearch.newInstance(explore.getId(),
                                    explore.getName(), explore.getSearch()),
                                    "f_search").addToBackStack("f_search").commitAllowingStateLoss();
                }
            }
        });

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

        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterHome, adPositioning);
        mAdAdapter.registerAdRenderer(staticAdRenderer);
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(facebookBinder));
        mAdAdapter.registerAdRenderer(renderer);

        recyclerHome.setAdapter(mAdAdapter);

        List<str_unsplash_explore> selectExplore = new ArrayList<>();

        // Draws random entries until it holds min(3, size) distinct ones, checked with contains;
        // with 2 stored entries it takes both, with 10 it takes 3.
        if(items.size() != 0) {
            while (selectExplore.size() < Math.min(3, items.size())) {
                str_unsplash_explore explore = items.get((int) (Math.random() * items.size()));
                if (!selectExplore.contains(explore)) {
                    selectExplore.add(explore);
                }
            }

            // The added entry with "!" as its search value always ends the row and is routed to
            // FragmentExplore in onClickExplore.
            selectExplore.add(new str_unsplash_explore(getString(R.string.menu_explore), "!", "!"));
            adapterHome.setExplores(selectExplore);
        }

        // The first page is loaded 400 ms later on the main thread; the checks skip it if the
        // activity is gone or finishing, or if images have already arrived.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if(images.size() == 0){
                    // Set like a scroll's load, so a scroll stop before it returns waits for it.
                    isUpdate = true;
                    getRandomImages();
                }
            }
        };
        handler.postDelayed(runnable, 400);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdAdapter != null) {
            // Ads are requested on every resume, once onCreateView has built the wrapper.
            mAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        }
    }

    @Override
    public void onDestroyView() {
        // The wrapper is released with the view; the next onCreateView builds a new one along with
        // a new images list.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Requests the current page through AsyncGetPhoto and handles the reply when it completes;
     * callers set isUpdate first. When the activity is null or finishing nothing is requested, and
     * isUpdate stays set.
     */
    private void getRandomImages() {
        // A response for a list that a newer view has replaced is dropped.
        final List<str_unsplash_image_firebase> requested = images;
        if (getActivity() != null && !getActivity().isFinishing()) {
            new AsyncGetPhoto(getActivity(), page, 2) {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(str_api_photos photos) {
                    if (getActivity() != null && !getActivity().isFinishing() && requested == images) {
                        switch (photos.getResponse()) {
                            // Success: new items are appended and the whole list is handed to the
                            // adapter again.
                            case 0:
                                images.addAll(photos.getItems());
                                adapterHome.updateList(images);
                                if(photos.getItems().size() > 0) {
                                    // Only for the first page, the creation time of the first
                                    // returned item is saved through Preferences as the top id.
                                    if(page == 0){
                                        Preferences preferences = new Preferences(getActivity());
                                        preferences.setTopId((photos.getItems().get(0)).getCreated_at());
                                    }

                                    // page advances only for a non-empty page; an empty one keeps
                                    // isUpdate true, so scrolling requests nothing more.
                                    isUpdate = false;
                                    page++;
                                }
                                break;

                            // Connection failure: a toast is shown and the flag is cleared without
                            // changing page, so the next qualifying scroll stop retries the same
                            // page.
                            case -1:
                                Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                                isUpdate = false;
                                break;

                            // Any other code: the flag is cleared and the code is logged to
                            // Firebase Analytics under the event name Api_Error and to Facebook
                            // app events under Api Error.
                            default:
                                isUpdate = false;

                                Bundle bundle = new Bundle();
                                bundle.putString("Activity", FragmentHome.class.getName());
                                bundle.putString("Function", "AsyncGetPhoto: "+ photos.getResponse());
                                bundle.putString("Error", String.valueOf(photos.getResponse()));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("Api Error".replace(" ", "_"), bundle);
                                AppEventsLogger.newLogger(getActivity()).logEvent("Api Error", bundle);

                                break;
                        }
                    }
                }
            };
        }
    }
}
