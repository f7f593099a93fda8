/*
 * Tests ActivityMain's navigation. Drawer items push one fragment above the "f_main" base entry,
 * the back key and the toolbar's home button act on the drawer or the stack depending on depth,
 * and intent extras act as deep links that build the screens below their target. It also checks
 * the Preferences interstitial counter, the About and Attributions screens and the Share item. The
 * helpers read back-stack names from bottom to top and run the drawer's animation frame by frame,
 * because the drawer's state is only final once its settling has finished.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.fragment.FragmentAbout;
import ru.tallatix.wallpaper_qhd.fragment.FragmentAttributions;
import ru.tallatix.wallpaper_qhd.fragment.FragmentCollectionPhotos;
import ru.tallatix.wallpaper_qhd.fragment.FragmentCollections;
import ru.tallatix.wallpaper_qhd.fragment.FragmentDownloads;
import ru.tallatix.wallpaper_qhd.fragment.FragmentExplore;
import ru.tallatix.wallpaper_qhd.fragment.FragmentFavorites;
import ru.tallatix.wallpaper_qhd.fragment.FragmentOurApps;
import ru.tallatix.wallpaper_qhd.fragment.FragmentPhotos;
import ru.tallatix.wallpaper_qhd.fragment.FragmentSearch;
import ru.tallatix.wallpaper_qhd.fragment.FragmentSettings;
import ru.tallatix.wallpaper_qhd.util.Preferences;

/**
 * ActivityMain's own jobs: navigation, deep links, the interstitial counter, About and Share.
 */
public class MainTest extends AppTest {

    /**
     * Names come from the fragment manager's back stack, from bottom to top, so "f_main" is first.
     */
    private static List<String> stack(ActivityMain activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) names.add(fm.getBackStackEntryAt(i).getName());
        return names;
    }

    /**
     * Clicks the toolbar's navigation button and lets the drawer's animation run.
     */
    private static void pressHome(ActivityMain activity) {
        Toolbar toolbar = activity.getToolbar();
        // The navigation button is an ImageButton child of the toolbar, and the loop clicks each
        // ImageButton child it finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(activity);
    }

    private static void settle(ActivityMain activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Thirty 16 ms frames, about 480 ms; each frame calls computeScroll so the drawer advances
        // its settle animation as it would on a device.
        for (int i = 0; i < 30; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    private static boolean drawerOpen(ActivityMain activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static int drawerLock(ActivityMain activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void eachDrawerItemOpensItsScreenAboveHome() {
        ActivityMain activity = launch();
        int[] items = {R.id.NAV_PHOTOS, R.id.NAV_COLLECTIONS, R.id.NAV_EXPLORE, R.id.NAV_FAVORITES, R.id.NAV_DOWNLOADS, R.id.NAV_SETTINGS, R.id.NAV_APPS, R.id.NAV_ABOUT};
        List<Class<? extends Fragment>> screens = Arrays.asList(FragmentPhotos.class, FragmentCollections.class, FragmentExplore.class,
                FragmentFavorites.class, FragmentDownloads.class, FragmentSettings.class, FragmentOurApps.class, FragmentAbout.class);
        for (int i = 0; i < items.length; i++) {
            open(activity, items[i]);
            assertEquals(screens.get(i), top(activity).getClass());
            // Each section replaces the one before instead of stacking on it, so the count stays
            // at 2: f_main and the current section.
            assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
            // Top-level sections leave the drawer unlocked.
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(activity));
        }
        // Picking the section already shown pushes nothing.
        open(activity, R.id.NAV_ABOUT);
        assertEquals(Arrays.asList("f_main", "f_about"), stack(activity));
    }

    @Test
    public void backAndHomeButtonFollowTheDrawerAndTheDepth() {
        ActivityMain activity = launch();
        // On the home screen the toolbar button opens the drawer, and the back key then closes it
        // instead of finishing the activity.
        pressHome(activity);
        assertTrue(drawerOpen(activity));
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());

        open(activity, R.id.NAV_EXPLORE);
        pressHome(activity);
        assertTrue(drawerOpen(activity));
        activity.onBackPressed();
        settle(activity);

        RecyclerView grid = activity.findViewById(R.id.EXPLORE_RECYCLE);
        waitFor("topics", () -> grid.getAdapter().getItemCount() > 1);
        // Opening a topic goes one level deeper; there the drawer is locked closed and the home
        // button acts as up, popping the search screen.
        row(grid, 0).findViewById(R.id.ITEM_LAYOUT).performClick();
        idle(100);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(activity));
        pressHome(activity);
        assertFalse(drawerOpen(activity));
        assertEquals(Arrays.asList("f_main", "f_explore"), stack(activity));

        // Back then pops Explore, and back on f_main alone finishes the activity.
        activity.onBackPressed();
        idle(100);
        assertEquals(Arrays.asList("f_main"), stack(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksBuildTheScreensBelowThem() {
        // The "theme" and "title" extras open a search with Explore below it and use the title for
        // the toolbar.
        ActivityMain search = launch(new Intent().putExtra("theme", "ocean water").putExtra("title", "Sea"));
        assertEquals(Arrays.asList("f_main", "f_explore", "f_search"), stack(search));
        assertTrue(top(search) instanceof FragmentSearch);
        assertEquals("Sea", search.getTitle().toString());
        // Recreated, as after a rotation, it keeps the restored screens and adds none.
        ActivityController<ActivityMain> rotated = Robolectric.buildActivity(ActivityMain.class, search.getIntent()).setup();
        // recreate rebuilds the activity from saved state, and the three restored entries must not
        // be pushed a second time.
        rotated.recreate();
        idle(500);
        assertEquals(Arrays.asList("f_main", "f_explore", "f_search"), stack(rotated.get()));

        // A "photo-page" extra selects that tab of the Photos pager; "collection-page" does the
        // same for Collections.
        ActivityMain photos = launch(new Intent().putExtra("photo-page", "1"));
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.PHOTOS_PAGER)).getCurrentItem());

        ActivityMain collections = launch(new Intent().putExtra("collection-page", "2"));
        assertEquals(2, ((ViewPager) collections.findViewById(R.id.COLLECTIONS_PAGER)).getCurrentItem());

        // "collection-featured" opens that collection's photos with Collections below it.
        ActivityMain collection = launch(new Intent().putExtra("collection-featured", "3").putExtra("title", "Deep blue"));
        assertEquals(Arrays.asList("f_main", "f_collections", "f_collections_photos"), stack(collection));
        assertTrue(top(collection) instanceof FragmentCollectionPhotos);
        assertEquals("Deep blue", collection.getTitle().toString());

        // A page value that is not a number leaves only f_main on the stack, with no screen
        // opened.
        ActivityMain broken = launch(new Intent().putExtra("photo-page", "x"));
        assertEquals(Arrays.asList("f_main"), stack(broken));
    }

    @Test
    public void forwardNavigationStepsTheInterstitialCounter() {
        ActivityMain activity = launch();
        Preferences preferences = ((WallpaperApplication) activity.getApplication()).getPreferences();
        // The counter goes 1 after launch, 2 after Photos and back to 0 after Collections, so it
        // wraps after 2; going back does not step it.
        assertEquals(1, preferences.getAdsView());
        open(activity, R.id.NAV_PHOTOS);
        assertEquals(2, preferences.getAdsView());
        open(activity, R.id.NAV_COLLECTIONS);
        assertEquals(0, preferences.getAdsView());
        activity.onBackPressed();
        idle(100);
        assertEquals(0, preferences.getAdsView());
        open(activity, R.id.NAV_EXPLORE);
        assertEquals(1, preferences.getAdsView());
    }

    @Test
    public void aboutShowsTheVersionTermsAndAttributions() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_ABOUT);
        // The version text is read from the About screen's version view.
        assertEquals("Version 1.1.0", ((TextView) activity.findViewById(R.id.ABOUT_VERSION)).getText().toString());
        activity.findViewById(R.id.ABOUT_TERMS).performClick();
        // Terms opens the privacy-policy URL from resources.
        assertEquals(Uri.parse(activity.getString(R.string.url_privacy_policy)), started().getData());

        activity.findViewById(R.id.ABOUT_ATTRIBUTIONS).performClick();
        idle(100);
        assertTrue(top(activity) instanceof FragmentAttributions);
        RecyclerView list = activity.findViewById(R.id.ATTRIBUTIONS_RECYCLER);
        String[] titles = activity.getResources().getStringArray(R.array.attributions_title);
        String[] links = activity.getResources().getStringArray(R.array.attributions_link);
        // Attribution rows match the title and link string arrays in the same order.
        assertEquals(Arrays.asList(titles), texts(list, R.id.ITEM_TITLE));
        assertEquals(Arrays.asList(links), texts(list, R.id.ITEM_SUB));
        row(list, 1).findViewById(R.id.ITEM_LAYOUT).performClick();
        assertEquals(Uri.parse(links[1]), started().getData());
    }

    @Test
    public void shareTheAppOpensAChooserAndLeavesTheStack() {
        ActivityMain activity = launch();
        // Share starts a chooser without opening a screen, so the stack stays at f_main.
        open(activity, R.id.NAV_SHARE);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the store web link followed by the package name.
        assertEquals(activity.getString(R.string.share_text, activity.getString(R.string.google_play_web_app) + "ru.tallatix.wallpaper_qhd"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("f_main"), stack(activity));
    }
}
