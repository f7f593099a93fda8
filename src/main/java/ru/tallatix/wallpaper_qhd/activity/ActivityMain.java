/*
 * Hosts a single fragment container behind a navigation drawer and toolbar. Drawer picks, toolbar
 * home presses and launch-intent extras each push a fragment onto the back stack under a tag name
 * such as "f_photos". A back-stack listener reads the top entry's name to lock or unlock the
 * drawer, and to decide when to show a full-screen ad; it uses stackCount to tell pushes from pops
 * and a counter in the application preferences to space the ads out. onCreate also schedules five
 * daily alarms, asks for an in-app review, loads a banner and an interstitial and shows the ad
 * consent dialog when asked to; onDestroy releases both ad views.
 */
package ru.tallatix.wallpaper_qhd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.fragment.FragmentAbout;
import ru.tallatix.wallpaper_qhd.fragment.FragmentCollectionPhotos;
import ru.tallatix.wallpaper_qhd.fragment.FragmentCollections;
import ru.tallatix.wallpaper_qhd.fragment.FragmentDownloads;
import ru.tallatix.wallpaper_qhd.fragment.FragmentExplore;
import ru.tallatix.wallpaper_qhd.fragment.FragmentFavorites;
import ru.tallatix.wallpaper_qhd.fragment.FragmentHome;
import ru.tallatix.wallpaper_qhd.fragment.FragmentOurApps;
import ru.tallatix.wallpaper_qhd.fragment.FragmentPhotos;
import ru.tallatix.wallpaper_qhd.fragment.FragmentSearch;
import ru.tallatix.wallpaper_qhd.fragment.FragmentSettings;
import ru.tallatix.wallpaper_qhd.receiver.TimeAlarm;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_collection_firebase;
import ru.tallatix.wallpaper_qhd.util.Utils;

/**
 * Implements the drawer's item listener so NavigationView delivers menu taps to
 * onNavigationItemSelected, which is registered in onCreate.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used only for review-flow errors; the back-stack listener logs under the tag
     * "stackCount" instead.
     */
    private final String TAG = "ActivityMain";

    private Toolbar toolbar;
    /**
     * Menu icon drawn in the toolbar's navigation slot; getMaterialMenu exposes it so other code
     * can change its look.
     */
    private MaterialMenuDrawable materialMenu;
    private DrawerLayout drawerLayout;

    /**
     * Banner and interstitial are kept as fields so the back-stack listener can reach the
     * interstitial and onDestroy can destroy both.
     */
    private MoPubView moPubView;
    private MoPubInterstitial interstitial;

    /**
     * Back-stack size recorded at the previous listener call, with 0 meaning nothing recorded yet.
     * Comparing the new size against it tells a push from a pop: with 2 recorded, opening Photos
     * gives 3 > 2 and runs the ad check, while popping back gives 2, which is not greater, so no
     * ad is considered.
     */
    private int stackCount = 0;

    /**
     * Builds the toolbar and drawer, schedules alarms, requests a review and restores or builds
     * the screen stack. It then sets up both ads, the back-stack listener and the consent dialog.
     * The listener is attached after the first commits are queued, so those commits reach it only
     * once the fragment manager executes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // White thin-stroke animated menu icon placed in the toolbar's navigation slot, where a
        // tap arrives as android.R.id.home in onOptionsItemSelected.
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        toolbar.setNavigationIcon(materialMenu);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Five repeating alarms at fixed times of day, each under its own TimeAlarm id. This runs
        // on every create, including recreations, so Utils.setRepeatingAlarm is called again with
        // the same ids each time.
        Utils.setRepeatingAlarm("10:00", TimeAlarm.ID_ALARM_CHECK_UPD_10_00, getApplicationContext());
        Utils.setRepeatingAlarm("12:00", TimeAlarm.ID_ALARM_CHECK_UPD_12_00, getApplicationContext());
        Utils.setRepeatingAlarm("15:00", TimeAlarm.ID_ALARM_CHECK_UPD_15_00, getApplicationContext());
        Utils.setRepeatingAlarm("18:00", TimeAlarm.ID_ALARM_CHECK_UPD_18_00, getApplicationContext());
        Utils.setRepeatingAlarm("20:00", TimeAlarm.ID_ALARM_CHECK_UPD_20_00, getApplicationContext());

        // Asks Play for a review flow on every create; the result comes back asynchronously, so
        // the isFinishing check stops a launch against an activity that is already closing.
        final ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (isFinishing()) {
                return;
            }

            if (task.isSuccessful()) {
                // The launch result is not used; the flow's outcome is not reported back to the
                // app.
                manager.launchReviewFlow(this, task.getResult())
                        .addOnCompleteListener(task1 -> {

                        });
            } else {
                // A failed request is only logged, and the app carries on without a review prompt.
                if (task.getException() != null) {
                    Log.e(TAG, "ReviewManager: " + task.getException().getMessage(), task.getException());
                }
            }
        });

        // The drawer's item taps go to onNavigationItemSelected below.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A recreated activity gets its screens back from the saved back stack.
        if (savedInstanceState == null) {
            // Home is always pushed first as "f_main", so it sits at the bottom of the stack. At a
            // count of 1, back and the home button treat it as the root instead of popping to an
            // empty container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentHome.newInstance(), "f_main")
                    .addToBackStack("f_main")
                    .commitAllowingStateLoss();

            // Launch extras push further screens above home, so back walks down through their
            // parent screens. Only the first matching extra is used, in the order theme,
            // photo-page, collection-page, collection-new, collection-curated,
            // collection-featured.
            try {
                // A "theme" extra pushes Explore and then Search with -1, the title and the token,
                // giving the stack Home, Explore, Search.
                if (getIntent().hasExtra("theme")) {
                    String token = getIntent().getStringExtra("theme");
                    String title = getIntent().getStringExtra("title");

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentExplore.newInstance(), "f_explore")
                            .addToBackStack("f_explore")
                            .commitAllowingStateLoss();

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentSearch.newInstance(-1, title, token), "f_search")
                            .addToBackStack("f_search")
                            .commitAllowingStateLoss();
                } else if (getIntent().hasExtra("photo-page")) {
                    // The page arrives as a string and is parsed, so "3" opens
                    // FragmentPhotos.newInstance(3). A missing or non-numeric value makes parseInt
                    // throw NumberFormatException, which the catch below absorbs, leaving Home on
                    // screen.
                    String page = getIntent().getStringExtra("photo-page");
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentPhotos.newInstance(Integer.parseInt(page)), "f_photos")
                            .addToBackStack("f_photos")
                            .commitAllowingStateLoss();
                } else if (getIntent().hasExtra("collection-page")) {
                    String page = getIntent().getStringExtra("collection-page");
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollections.newInstance(Integer.parseInt(page)), "f_collections")
                            .addToBackStack("f_collections")
                            .commitAllowingStateLoss();
                } else if (getIntent().hasExtra("collection-new")) {
                    // Pushes the Collections list at tab 0, then that collection's photos. The
                    // str_unsplash_collection_firebase is built from the extra id, the title and
                    // the strings "0","0"; the curated branch uses tab 1 with "1","0" and the
                    // featured branch tab 2 with "0","1".
                    String id = getIntent().getStringExtra("collection-new");
                    String title = getIntent().getStringExtra("title");

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollections.newInstance(0), "f_collections")
                            .addToBackStack("f_collections")
                            .commitAllowingStateLoss();

                    str_unsplash_collection_firebase collectionParcel = new str_unsplash_collection_firebase(
                            id,
                            title,
                            "0",
                            "0"
                    );

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollectionPhotos.newInstance(collectionParcel), "f_collections_photos")
                            .addToBackStack("f_collections_photos")
                            .commitAllowingStateLoss();
                } else if (getIntent().hasExtra("collection-curated")) {
                    String id = getIntent().getStringExtra("collection-curated");
                    String title = getIntent().getStringExtra("title");

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollections.newInstance(1), "f_collections")
                            .addToBackStack("f_collections")
                            .commitAllowingStateLoss();

                    str_unsplash_collection_firebase collectionParcel = new str_unsplash_collection_firebase(
                            id,
                            title,
                            "1",
                            "0"
                    );

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollectionPhotos.newInstance(collectionParcel), "f_collections_photos")
                            .addToBackStack("f_collections_photos")
                            .commitAllowingStateLoss();
                } else if (getIntent().hasExtra("collection-featured")) {
                    String id = getIntent().getStringExtra("collection-featured");
                    String title = getIntent().getStringExtra("title");

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollections.newInstance(2), "f_collections")
                            .addToBackStack("f_collections")
                            .commitAllowingStateLoss();

                    str_unsplash_collection_firebase collectionParcel = new str_unsplash_collection_firebase(
                            id,
                            title,
                            "0",
                            "1"
                    );

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAGMENT, FragmentCollectionPhotos.newInstance(collectionParcel), "f_collections_photos")
                            .addToBackStack("f_collections_photos")
                            .commitAllowingStateLoss();
                }
            } catch (Exception e) {
                // Any failure while reading extras is only printed; transactions already committed
                // stay on the stack.
                e.printStackTrace();
            }
        }

        // The interstitial is loaded right away so it can be ready when the back-stack listener
        // first checks isReady.
        interstitial = new MoPubInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            // Each shown ad is logged to Firebase as "Interstitial" and to the Facebook logger,
            // with the same params, in the form used for menu events.
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                String description = "Interstitial";

                Bundle params = new Bundle();
                params.putString("Activity", ActivityMain.class.getName());
                params.putString("Type", "Menu");
                params.putString("ContentType", "Ads");

                // Firebase gets the name with spaces turned into underscores, while the Facebook
                // logger keeps the original text; for example "Interstitial CLK" becomes
                // "Interstitial_CLK" only for Firebase.
                String eventName = description.replace(" ", "_");
                FirebaseAnalytics.getInstance(ActivityMain.this).logEvent(eventName, params);

                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityMain.this);
                logger.logEvent(description, params);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                String description = "Interstitial CLK";

                Bundle params = new Bundle();
                params.putString("Activity", ActivityMain.class.getName());
                params.putString("Type", "Menu");
                params.putString("ContentType", "Ads");

                String eventName = description.replace(" ", "_");
                FirebaseAnalytics.getInstance(ActivityMain.this).logEvent(eventName, params);

                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityMain.this);
                logger.logEvent(description, params);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Loading a new ad as soon as one is dismissed keeps one ready for the next push
                // that qualifies.
                interstitial.load();
            }
        });
        interstitial.load();

        // The banner fills its view. It is shown when an ad loads and removed from layout with
        // GONE when loading fails, so a failed banner takes no space.
        moPubView = findViewById(R.id.MAIN_ADS);
        moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        moPubView.setAdSize(MoPubView.MoPubAdSize.MATCH_VIEW);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                moPubView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                moPubView.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                // Banner clicks are logged like interstitial events but without the "Type" param.
                String description = "Banner CLK";

                Bundle params = new Bundle();
                params.putString("Activity", ActivityMain.class.getName());
                params.putString("ContentType", "Ads");

                String eventName = description.replace(" ", "_");
                FirebaseAnalytics.getInstance(ActivityMain.this).logEvent(eventName, params);

                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityMain.this);
                logger.logEvent(description, params);
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        moPubView.loadAd();

        // Runs after every back-stack change. First it sets the drawer lock: at a count of 1 the
        // drawer is unlocked; above 2 it is locked closed; at exactly 2 it stays unlocked only
        // when the top is a drawer screen, so "f_search" or "f_collections_photos" lock it. At a
        // count of 0 the lock mode is left as it was.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    if (name != null && (name.equalsIgnoreCase("f_main") ||
                            name.equalsIgnoreCase("f_photos") ||
                            name.equalsIgnoreCase("f_collections") ||
                            name.equalsIgnoreCase("f_explore") ||
                            name.equalsIgnoreCase("f_settings") ||
                            name.equalsIgnoreCase("f_our_apps") ||
                            name.equalsIgnoreCase("f_about") ||
                            name.equalsIgnoreCase("f_downloads") ||
                            name.equalsIgnoreCase("f_favorites"))) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            }

            // Nothing below runs without an interstitial, so stackCount is not updated in that
            // case.
            if (interstitial == null) {
                return;
            }

            // The first change only records the size, so the start-up pushes never show an ad.
            if (stackCount == 0) {
                stackCount = getSupportFragmentManager().getBackStackEntryCount();
                return;
            }

            // Guards getBackStackEntryAt against an empty stack, where the index would be -1.
            if (((getSupportFragmentManager().getBackStackEntryCount() - 1) < 0)) {
                return;
            }

            String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

            // An entry pushed without a name cannot be matched to a screen, so it only updates the
            // recorded size.
            if (name == null) {
                Log.i("stackCount", "name: null! previous stackCount: " + stackCount);

                stackCount = getSupportFragmentManager().getBackStackEntryCount();
                return;
            }

            Log.i("stackCount", "name: " + name + " previous stackCount: " + stackCount);

            // Only these screens can trigger an ad; "f_main", "f_our_apps", "f_about" and unnamed
            // entries fall through to the default branch and just update the recorded size.
            switch (name) {
                case "f_photos":
                case "f_collections":
                case "f_collections_photos":
                case "f_favorites":
                case "f_explore":
                case "f_downloads":
                case "f_search":
                case "f_settings":
                    // Only a push, where the size grew past the recorded one, counts. An ad shows
                    // only when it is loaded and the stored ads counter reads 0, which then
                    // becomes 1. Otherwise the counter goes up by one; for example a counter of 0
                    // with an unloaded ad becomes 1 and nothing shows.
                    if (stackCount < getSupportFragmentManager().getBackStackEntryCount()) {
                        if (interstitial != null && interstitial.isReady() && ((WallpaperApplication) getApplication()).getPreferences().getAdsView() == 0) {
                            ((WallpaperApplication) getApplication()).getPreferences().setAdsView(1);
                            interstitial.show();

                            Log.i("stackCount", "show ads!");
                            // This returns before stackCount is updated, so the recorded size
                            // stays at its value from before this push.
                            return;
                        } else {
                            ((WallpaperApplication) getApplication()).getPreferences().setAdsView(((WallpaperApplication) getApplication()).getPreferences().getAdsView() + 1);
                        }
                    }

                    // Records the current size so the next call can tell whether the stack grew or
                    // shrank.
                    stackCount = getSupportFragmentManager().getBackStackEntryCount();

                    Log.i("stackCount", "now: " + getSupportFragmentManager().getBackStackEntryCount() + " ads: " + ((WallpaperApplication) getApplication()).getPreferences().getAdsView());

                    break;
                default:
                    stackCount = getSupportFragmentManager().getBackStackEntryCount();

                    break;
            }
        });

        // The consent dialog is loaded only when MoPub says it should be shown, then shown once
        // loading finishes; a load failure is only logged.
        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager != null && mPersonalInfoManager.shouldShowConsentDialog()) {
            mPersonalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded() {
                    if (mPersonalInfoManager != null) {
                        mPersonalInfoManager.showConsentDialog();
                    }
                }

                @Override
                public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
                    MoPubLog.i("Consent dialog failed to load.");
                }
            });
        }
    }

    /**
     * Destroys both ad views when the activity ends; the null checks cover fields that onCreate
     * had not assigned yet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (moPubView != null) {
            moPubView.destroy();
        }

        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    /**
     * Back closes an open drawer first. With only Home left it finishes the activity instead of
     * popping, which would leave the container empty; otherwise the default handling pops the top
     * fragment.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            ActivityMain.this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar's navigation icon arrives as android.R.id.home. It opens the drawer on Home, or
     * when the stack holds two entries and the top one is a drawer screen; anywhere else it pops
     * one screen, acting as up navigation. Other items go straight to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // The top entry's name is read before the count checks because the two-entry branch
            // needs it.
            String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 2 && name != null) {
                if (name.equals("f_main") ||
                        name.equals("f_photos") ||
                        name.equals("f_our_apps") ||
                        name.equals("f_favorites") ||
                        name.equals("f_downloads") ||
                        name.equals("f_about") ||
                        name.equals("f_collections") ||
                        name.equals("f_explore") ||
                        name.equals("f_settings")
                ) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    fragmentPopBackStack();
                }
            } else {
                fragmentPopBackStack();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer, then switches screens. For every item except Share, picking the screen
     * already on top returns at once, and a different drawer screen on top is popped first. Drawer
     * screens therefore replace one another above Home: with Home and Photos on the stack,
     * choosing Explore pops Photos and pushes Explore.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        final int itemId = item.getItemId();
        if (itemId != R.id.NAV_SHARE) {
            final String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            switch (name) {
                case "f_collections":
                    if (itemId == R.id.NAV_COLLECTIONS) {
                        return true;
                    }
                    break;
                case "f_explore":
                    if (itemId == R.id.NAV_EXPLORE) {
                        return true;
                    }
                    break;
                case "f_favorites":
                    if (itemId == R.id.NAV_FAVORITES) {
                        return true;
                    }
                    break;
                case "f_photos":
                    if (itemId == R.id.NAV_PHOTOS) {
                        return true;
                    }
                    break;
                case "f_downloads":
                    if (itemId == R.id.NAV_DOWNLOADS) {
                        return true;
                    }
                    break;
                case "f_settings":
                    if (itemId == R.id.NAV_SETTINGS) {
                        return true;
                    }
                    break;
                case "f_our_apps":
                    if (itemId == R.id.NAV_APPS) {
                        return true;
                    }
                    break;
                case "f_about":
                    if (itemId == R.id.NAV_ABOUT) {
                        return true;
                    }
                    break;
            }

            // "f_main" is not listed, so from Home the chosen screen is simply pushed above it.
            switch (name) {
                case "f_collections":
                case "f_explore":
                case "f_favorites":
                case "f_photos":
                case "f_downloads":
                case "f_settings":
                case "f_our_apps":
                case "f_about": {
                    fragmentPopBackStack();
                    break;
                }
            }
        }

        // Each menu branch logs its own event, for example "Menu:_Photos" to Firebase and "Menu:
        // Photos" to the Facebook logger, and then pushes its fragment under a matching tag.
        if (itemId == R.id.NAV_PHOTOS) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Photos".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Photos", bundle);

            // Drawer navigation always opens Photos at page 0 and Collections at tab 0, unlike
            // launch extras, which can choose another page or tab.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentPhotos.newInstance(0), "f_photos")
                    .addToBackStack("f_photos")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_COLLECTIONS) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Collections".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Collections", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentCollections.newInstance(0), "f_collections")
                    .addToBackStack("f_collections")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_EXPLORE) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Explore".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Explore", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentExplore.newInstance(), "f_explore")
                    .addToBackStack("f_explore")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_FAVORITES) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Favorites".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Favorites", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentFavorites.newInstance(), "f_favorites")
                    .addToBackStack("f_favorites")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_DOWNLOADS) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Downloads".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Downloads", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentDownloads.newInstance(), "f_downloads")
                    .addToBackStack("f_downloads")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_SETTINGS) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Settings".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Settings", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentSettings.newInstance(), "f_settings")
                    .addToBackStack("f_settings")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_APPS) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Our Apps".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Our Apps", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentOurApps.newInstance(), "f_our_apps")
                    .addToBackStack("f_our_apps")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_ABOUT) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: About".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: About", bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentAbout.newInstance(), "f_about")
                    .addToBackStack("f_about")
                    .commitAllowingStateLoss();
        } else if (itemId == R.id.NAV_SHARE) {
            final Bundle bundle = new Bundle();
            bundle.putString("activity", ActivityMain.class.getName());

            FirebaseAnalytics.getInstance(ActivityMain.this).logEvent("Menu: Share".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(ActivityMain.this).logEvent("Menu: Share", bundle);

            // Opens the system share chooser with plain text built from the share_text format. Its
            // argument is the google_play_web_app string with the package name appended. Nothing
            // is pushed onto the back stack.
            ShareCompat.IntentBuilder
                    .from(ActivityMain.this)
                    .setChooserTitle(getString(R.string.menu_share))
                    .setType("text/plain")
                    .setText(getString(R.string.share_text, getString(R.string.google_play_web_app) + getPackageName()))
                    .startChooser();
        }

        // Returning true tells NavigationView the item was handled, so it is shown as selected.
        return true;
    }

    /**
     * Pops synchronously so a push that follows in onNavigationItemSelected sees the shortened
     * stack; the count check turns an empty stack into a no-op.
     */
    public void fragmentPopBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Gives other code access to the toolbar that onCreate set as the support action bar.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Gives other code access to the toolbar's menu icon so it can change its look.
     */
    public MaterialMenuDrawable getMaterialMenu() {
        return this.materialMenu;
    }

}
