/*
 * Tests the screens that load data from the stub server, opened the way a user would open them:
 * home paging, the curated photos tab, featured collections, Explore and search, Our Apps and the
 * no-connection case. Expected counts come from the same Api calls against that server, so the
 * tests follow its data. Two tests call hold() to divert the app's AsyncTask work into a queue,
 * then run it later with release(). This sets up races: a scroll stop while the first page is
 * still loading, and a page that arrives after its list was rebuilt.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.fragment.FragmentCollectionPhotos;
import ru.tallatix.wallpaper_qhd.fragment.FragmentExplore;
import ru.tallatix.wallpaper_qhd.fragment.FragmentSearch;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Api;
import ru.tallatix.wallpaper_qhd.util.Preferences;
import stubs.server.StubServer;

/**
 * The screens that show the server's data, opened as the user opens them.
 */
public class ServerScreensTest extends AppTest {

    @Test
    public void homeLoadsPagesWhileScrollingAndStoresTheTopId() {
        ActivityMain activity = launch();
        RecyclerView home = activity.findViewById(R.id.HOME_RECYCLER);
        // 11 items after page 0 and 21 after page 1: each page adds ten rows above one extra
        // leading row.
        waitFor("page 0", () -> home.getAdapter().getItemCount() == 11);
        String newest = Api.getPhotos(activity, 0, 2).getItems().get(0).getCreated_at();
        // The stored top id is the newest photo's created_at value from the first page.
        assertEquals(newest, new Preferences(activity).getTopId());

        // Scrolling to the last loaded row triggers the next page.
        home.smoothScrollToPosition(10);
        waitFor("page 1", () -> home.getAdapter().getItemCount() == 21);
    }

    @Test
    public void curatedTabListsCuratedPhotosAndOpensDetail() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_PHOTOS);
        TabLayout tabs = activity.findViewById(R.id.PHOTOS_TAB);
        tabs.getTabAt(1).select();
        idle(100);
        ViewPager pager = activity.findViewById(R.id.PHOTOS_PAGER);
        // Takes tab 1's page, the curated list, from the pager's child views.
        RecyclerView list = pager.getChildAt(1).findViewById(R.id.PHOTOS_RECYCLER);
        waitFor("curated page", () -> list.getAdapter().getItemCount() > 1);

        row(list, 0).findViewById(R.id.ITEM_LAYOUT).performClick();
        Intent detail = started();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        str_unsplash_image_firebase image = (str_unsplash_image_firebase) detail.getSerializableExtra("image");
        // The first curated photo is id 30, and the detail intent carries it whole as the "image"
        // extra.
        assertEquals(30, image.getId());
    }

    @Test
    public void featuredCollectionsShowTheirCountAndOpenTheirPhotos() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_COLLECTIONS);
        TabLayout tabs = activity.findViewById(R.id.COLLECTIONS_TAB);
        tabs.getTabAt(2).select();
        idle(100);
        ViewPager pager = activity.findViewById(R.id.COLLECTIONS_PAGER);
        RecyclerView list = pager.getChildAt(2).findViewById(R.id.COLLECTION_RECYCLER);
        waitFor("featured page", () -> list.getAdapter().getItemCount() > 1);
        List<String> counts = texts(list, R.id.ITEM_COUNT);
        assertTrue(counts.size() > 0);
        // Every count label must read as a number followed by " photos".
        for (String count : counts) assertTrue(count, count.matches("\\d+ photos"));

        String title = ((TextView) row(list, 0).findViewById(R.id.ITEM_TITLE)).getText().toString();
        // For example, "12 photos" gives 12; opening that collection must then load exactly 12
        // photos, so the label and the loaded list agree.
        int total = Integer.parseInt(counts.get(0).split(" ")[0]);
        row(list, 0).findViewById(R.id.ITEM_LAYOUT).performClick();
        idle(100);
        assertTrue(top(activity) instanceof FragmentCollectionPhotos);
        assertEquals(title, activity.getTitle().toString());
        RecyclerView photos = activity.findViewById(R.id.COLLECTION_RECYCLE);
        waitFor("collection photos", () -> photos.getAdapter().getItemCount() == total);
    }

    @Test
    public void exploreListsTopicsAndOpensSearchWithRelatedTopics() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_EXPLORE);
        RecyclerView grid = activity.findViewById(R.id.EXPLORE_RECYCLE);
        waitFor("topics", () -> grid.getAdapter().getItemCount() == 8);
        // All eight topics are also stored in preferences, and home later reads them from there.
        assertEquals(8, ((WallpaperApplication) activity.getApplication()).getPreferences().getExplorers().size());

        row(grid, 0).findViewById(R.id.ITEM_LAYOUT).performClick();
        idle(100);
        assertTrue(top(activity) instanceof FragmentSearch);
        assertEquals("Nature", activity.getTitle().toString());
        RecyclerView results = activity.findViewById(R.id.SEARCH_RECYCLE);
        // Waits both for search results and for row 0 to hold the related-topics list.
        waitFor("photos and related topics", () -> results.getAdapter().getItemCount() > 2 && row(results, 0).findViewById(R.id.ITEM_RECYCLER) != null);
        RecyclerView related = row(results, 0).findViewById(R.id.ITEM_RECYCLER);
        // "nature forest" shares a word with mountains, animals and flowers.
        assertEquals(List.of("MOUNTAINS", "ANIMALS", "FLOWERS"), texts(related, R.id.ITEM_TITLE));

        // Home now shows three stored topics and the entry that opens Explore.
        activity.onBackPressed();
        activity.onBackPressed();
        idle(100);
        RecyclerView home = activity.findViewById(R.id.HOME_RECYCLER);
        // Row 0 of home holds the topic strip: three stored topics with an EXPLORE entry at index
        // 3, and that entry opens Explore.
        RecyclerView topics = row(home, 0).findViewById(R.id.ITEM_RECYCLER);
        assertEquals(4, topics.getAdapter().getItemCount());
        View explore = row(topics, 3);
        assertEquals("EXPLORE", ((TextView) explore.findViewById(R.id.ITEM_TITLE)).getText().toString());
        explore.findViewById(R.id.ITEM_LAYOUT).performClick();
        idle(100);
        assertTrue(top(activity) instanceof FragmentExplore);
    }

    /**
     * The app's requests from here on wait until release runs them, in the order they were made.
     */
    private final List<Runnable> held = new ArrayList<>();

    private void hold() {
        // Replaces the AsyncTask executor for paused tasks, so each task's runnable is added to
        // held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    private void release() {
        while (!held.isEmpty()) held.remove(0).run();
        idle(100);
    }

    private static void stopScrolling(RecyclerView list) {
        // A short scroll followed by a second of idle lets the scroll end, so the list's
        // scroll-stop handling runs while the first page is still held.
        list.smoothScrollBy(0, 50);
        idle(1000);
    }

    @Test
    public void aScrollStopWhileTheFirstPageLoadsDoesNotLoadItAgain() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_EXPLORE);
        RecyclerView topics = activity.findViewById(R.id.EXPLORE_RECYCLE);
        waitFor("topics", () -> topics.getAdapter().getItemCount() == 8);
        hold();
        row(topics, 0).findViewById(R.id.ITEM_LAYOUT).performClick();
        idle(100);
        RecyclerView results = activity.findViewById(R.id.SEARCH_RECYCLE);
        stopScrolling(results);
        release();
        // Exactly one page of results plus two extra rows means the scroll stop did not request
        // the first page a second time.
        assertEquals(Api.getExplorePhotos(activity, 0, "nature forest").getItems().size() + 2, results.getAdapter().getItemCount());

        open(activity, R.id.NAV_PHOTOS);
        RecyclerView photos = activity.findViewById(R.id.PHOTOS_RECYCLER);
        stopScrolling(photos);
        release();
        // The same check on the Photos list: one page plus its one extra row.
        assertEquals(StubServer.PAGE_SIZE + 1, photos.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatArrivesAfterTheListWasRebuiltIsDropped() {
        ActivityMain activity = launch();
        hold();
        open(activity, R.id.NAV_COLLECTIONS);
        // Runs only the first queued request, the All tab's page, and keeps the rest, including
        // the curated tab's request, held.
        held.remove(0).run();
        idle(100);
        RecyclerView all = activity.findViewById(R.id.COLLECTION_RECYCLER);
        row(all, 0).findViewById(R.id.ITEM_LAYOUT).performClick();
        idle(100);
        activity.onBackPressed();
        idle(100);
        // The held curated page is released only after a collection was opened and closed, so it
        // arrives after the lists were rebuilt.
        release();
        TabLayout tabs = activity.findViewById(R.id.COLLECTIONS_TAB);
        tabs.getTabAt(1).select();
        idle(100);
        ViewPager pager = activity.findViewById(R.id.COLLECTIONS_PAGER);
        RecyclerView curated = pager.getChildAt(1).findViewById(R.id.COLLECTION_RECYCLER);
        // The curated list holds one page plus one row, so the late page was not added on top of
        // the page loaded for the rebuilt list.
        assertEquals(Api.getCollection(activity, 0, 1).getItems().size() + 1, curated.getAdapter().getItemCount());
    }

    @Test
    public void ourAppsLeaveOutThisApp() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_APPS);
        RecyclerView list = activity.findViewById(R.id.APPS_RECYCLER);
        waitFor("apps", () -> list.getAdapter().getItemCount() == 3);
        // Exactly three apps are listed, none of them this one.
        assertEquals(List.of("Ringtones", "Live Clock", "Sketch Pad"), texts(list, R.id.ITEM_TITLE));
        // The rating 84 divided by 20 is 4.2 stars, checked within 0.01.
        assertEquals(84 / 20f, ((RatingBar) row(list, 0).findViewById(R.id.ITEM_RATING)).getRating(), 0.01f);
    }

    @Test
    public void withoutTheServerScreensSayNoConnectionAndOurAppsOpensTheStore() {
        // With the server stopped, launching shows the connection-error toast.
        server.stop();
        ActivityMain activity = launch();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());

        open(activity, R.id.NAV_APPS);
        waitFor("store page", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // Our Apps then opens this app's store page by market URI instead of a screen, so the back
        // stack keeps its one entry.
        assertEquals(Uri.parse("market://details?id=ru.tallatix.wallpaper_qhd"), started().getData());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
