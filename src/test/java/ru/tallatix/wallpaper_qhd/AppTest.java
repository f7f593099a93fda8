package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.util.Preferences;
import stubs.server.StubServer;

/**
 * Runs each test against a fresh stub server, with the app's server setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    /**
     * Started inside the test's sandbox, so that both ends use the same TLS provider.
     */
    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        new Preferences(RuntimeEnvironment.getApplication()).setServer(server.getUrl(), "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts ActivityMain as the launcher does, with the given extras, and lets home's first page
     * arrive.
     */
    protected static ActivityMain launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtras(extras);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        idle(500);
        return activity;
    }

    protected static ActivityMain launch() {
        return launch(new Intent());
    }

    /**
     * Picks a drawer item as the user does.
     */
    protected static void open(ActivityMain activity, int navId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(navId, 0);
        idle(100);
    }

    protected static Fragment top(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAGMENT);
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The intent of the next activity the app started.
     */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets background requests finish and their results reach the main thread.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Texts of the TextViews with the given id in the list's rows.
     */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), id, texts);
        }
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView && view.getId() != id)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
