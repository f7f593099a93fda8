/*
 * Checks AdapterSearch with two Unsplash-shaped results parsed by Gson. The adapter must show one
 * card per result plus one extra row, a photographer line on each card, and a location line only
 * where a location exists. After setExplores the count grows by one, and row 0 holds a nested list
 * that shows the explore topic in upper case.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.tallatix.wallpaper_qhd.adapter.AdapterSearch;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_search;

@RunWith(RobolectricTestRunner.class)
public class AdapterSearchTest {

    /**
     * Anna has a location and Ben has a null one, so the subtitle check expects only "Oslo".
     */
    private static final String SEARCH = "{\"total\":2,\"total_pages\":1,\"results\":["
            + "{\"width\":4000,\"height\":3000,\"urls\":{\"small\":\"https://localhost/a.jpg\"},"
            + "\"user\":{\"name\":\"Anna\",\"location\":\"Oslo\",\"profile_image\":{\"medium\":\"https://localhost/anna.jpg\"}}},"
            + "{\"width\":3000,\"height\":4000,\"urls\":{\"small\":\"https://localhost/b.jpg\"},"
            + "\"user\":{\"name\":\"Ben\",\"location\":null,\"profile_image\":{\"medium\":\"https://localhost/ben.jpg\"}}}]}";

    @Test
    public void showsACardPerResultAndTheExploreRowOnTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is applied before the adapter inflates any row.
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        List<str_unsplash_image> results = new Gson().fromJson(SEARCH, str_unsplash_search.class).getResults();
        AdapterSearch adapter = new AdapterSearch(activity, results, null);
        list.setAdapter(adapter);
        // Lets the main looper lay out the rows, so their views exist for the text checks.
        AppTest.idle(50);

        // Two results plus one extra row give 3.
        assertEquals(3, adapter.getItemCount());
        assertEquals(List.of("Photo by Anna", "Photo by Ben"), AppTest.texts(list, R.id.ITEM_NAME));
        // texts skips views that are not VISIBLE, so Ben's missing location adds nothing to the
        // list.
        assertEquals(List.of("Oslo"), AppTest.texts(list, R.id.ITEM_SUBTITLE));

        adapter.setExplores(List.of(new str_unsplash_explore("sea", "https://localhost/sea.jpg", "sea")));
        AppTest.idle(50);
        // One explore topic adds a row, so 3 becomes 4.
        assertEquals(4, adapter.getItemCount());
        assertNotNull(AppTest.row(list, 0).findViewById(R.id.ITEM_RECYCLER));
        // texts is given the inner RecyclerView of row 0, so it reads the topic rows, where "sea"
        // shows as "SEA".
        assertEquals(List.of("SEA"), AppTest.texts(AppTest.row(list, 0).findViewById(R.id.ITEM_RECYCLER), R.id.ITEM_TITLE));
    }
}
