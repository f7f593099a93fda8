/*
 * Drives the photo detail screen end to end: each test launches the main activity, opens the
 * Photos screen, clicks a row and builds ActivityDetail from the intent that click started. It
 * then presses the detail's buttons and checks its views, the user database, the wallpaper file on
 * storage and the intents it sends. The detail(int) helper keeps both the main activity and the
 * detail controller in fields, so a test can go back to main's lists or run the detail's lifecycle
 * down to destroy. Storage write permission is granted before every test because the download
 * paths write a file.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.db.DatabaseUserHandler;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Storage;

/**
 * The detail screen, opened by tapping a photo on the Photos screen, and the lists it feeds.
 */
public class DetailTest extends AppTest {

    /**
     * Holds the main activity from the latest detail() call; each call relaunches it and replaces
     * this value, so the favorites test reads the lists of the second launch.
     */
    private ActivityMain main;
    /**
     * Kept as a controller rather than the activity so a test can pause, stop and destroy the
     * screen while a download is still running.
     */
    private ActivityController<ActivityDetail> detail;

    @Before
    public void grantStorage() {
        // Grants the permission on the Robolectric application, so the download and set-as paths
        // can write the wallpaper file during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the detail screen of the photo at the position of the Photos screen's "All" tab:
     * 0 is photo 32 (no place, no camera), 1 is photo 31 (both).
     */
    private ActivityDetail detail(int position) {
        main = launch();
        open(main, R.id.NAV_PHOTOS);
        RecyclerView list = main.findViewById(R.id.PHOTOS_RECYCLER);
        // Waits for more than two items, so rows 0 and 1 are both bound before one is clicked.
        waitFor("photos", () -> list.getAdapter().getItemCount() > 2);
        row(list, position).findViewById(R.id.ITEM_LAYOUT).performClick();
        // The click only records an intent; setup then runs create, start and resume on that
        // intent, so the returned detail screen is live and shows the photo the row passed.
        detail = Robolectric.buildActivity(ActivityDetail.class, started()).setup();
        return detail.get();
    }

    /**
     * Returns the application's shared user database, so rows written through the detail screen
     * can be checked directly and seen by the main activity's lists.
     */
    private static DatabaseUserHandler db() {
        return ((WallpaperApplication) RuntimeEnvironment.getApplication()).getDatabaseUserHandler();
    }

    private static String text(ActivityDetail activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(ActivityDetail activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void detailShowsThePhotosFieldsAndHidesPlaceAndCameraWhenAbsent() {
        // Photo 31 has both place and camera data, so every field view is filled and both sections
        // show; clicking the map must start a geo: URI built from the photo's latitude and
        // longitude.
        ActivityDetail withAll = detail(1);
        str_unsplash_image_firebase image = withAll.getImage();
        assertEquals(31, image.getId());
        assertEquals(image.getUser_name(), text(withAll, R.id.DETAIL_AUTHOR_NAME));
        assertEquals(image.getWidth() + " x " + image.getHeight(), text(withAll, R.id.DETAIL_DIMENSION));
        assertEquals(image.getColor(), text(withAll, R.id.DETAIL_COLOR));
        assertEquals("Norway, Bergen", text(withAll, R.id.DETAIL_LOCATION));
        assertEquals(image.getExif_model(), text(withAll, R.id.DETAIL_CAMERA));
        assertTrue(shown(withAll, R.id.DETAIL_PLACE_INFO) && shown(withAll, R.id.DETAIL_CAMERA_VIEW));
        withAll.findViewById(R.id.DETAIL_PLACE_MAP).performClick();
        assertEquals("geo:60.3913,5.3221", started().getDataString());

        // A second detail() call launches a fresh main activity; photo 32 has no place and no
        // camera, so each section and its title must be hidden, not just left empty.
        ActivityDetail without = detail(0);
        assertEquals(32, without.getImage().getId());
        assertFalse(shown(without, R.id.DETAIL_PLACE_INFO) || shown(without, R.id.DETAIL_PLACE_TITLE));
        assertFalse(shown(without, R.id.DETAIL_CAMERA_VIEW) || shown(without, R.id.DETAIL_CAMERA_TITLE));

        // The toolbar's up item is handled by finishing the detail screen rather than navigating
        // elsewhere.
        without.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(without.isFinishing());
    }

    @Test
    public void likeTogglesTheFavoriteAndItsIcon() {
        ActivityDetail activity = detail(0);
        ImageView like = activity.findViewById(R.id.DETAIL_LIKE);
        // The icon is identified by the drawable resource it was created from, because comparing
        // Drawable instances would not show which icon is set.
        assertEquals(R.drawable.ic_like_off_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        assertTrue(db().isImage(activity.getImage(), DatabaseUserHandler.ImageType.TYPE_FAVORITE));
        assertEquals(R.drawable.ic_like_on_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
        // A second click must remove the favorite row and restore the off icon, so the like button
        // is a two-state toggle.
        like.performClick();
        assertFalse(db().isImage(activity.getImage(), DatabaseUserHandler.ImageType.TYPE_FAVORITE));
        assertEquals(R.drawable.ic_like_off_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadSavesTheFileAndRemoveDeletesIt() {
        ActivityDetail activity = detail(0);
        File file = Storage.getPathWallpapers(activity, activity.getImage());
        activity.findViewById(R.id.DETAIL_DOWNLOAD).performClick();
        // The remove button appearing marks the end of the download, so the test waits on it
        // rather than on the file.
        waitFor("download", () -> shown(activity, R.id.DETAIL_REMOVE));
        assertFalse(shown(activity, R.id.DETAIL_DOWNLOAD));
        assertTrue(file.length() > 0);
        assertTrue(db().isImage(activity.getImage(), DatabaseUserHandler.ImageType.TYPE_DOWNLOAD));
        // Lets the delayed media-scan broadcast go out before the broadcasts are searched.
        idle(400);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        // The scan is asked for the wallpaper folder, the file's parent, not for the file itself.
        assertEquals(Uri.fromFile(file.getParentFile()), scan.getData());

        // Remove must delete the file, leave no download rows and bring the download button back
        // in a single click.
        activity.findViewById(R.id.DETAIL_REMOVE).performClick();
        assertFalse(file.exists());
        assertEquals(0, db().selectImages(DatabaseUserHandler.ImageType.TYPE_DOWNLOAD).size());
        assertTrue(shown(activity, R.id.DETAIL_DOWNLOAD));
    }

    @Test
    public void aDownloadGoesOnWhenTheScreenCloses() {
        ActivityDetail activity = detail(0);
        str_unsplash_image_firebase image = activity.getImage();
        CountDownLatch closed = new CountDownLatch(1);
        // Swaps the server's handler for this photo's image path with one that blocks on the
        // latch, so the download is still in flight when the screen is destroyed.
        server.createContext("/images/" + image.getId() + ".jpg", exchange -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        activity.findViewById(R.id.DETAIL_DOWNLOAD).performClick();
        // The screen is fully destroyed before the latch is released, so only a download that
        // outlives the activity can write the three bytes and the database row checked below.
        detail.pause().stop().destroy();
        closed.countDown();
        waitFor("download", () -> db().isImage(image, DatabaseUserHandler.ImageType.TYPE_DOWNLOAD));
        // The path is computed from the destroyed activity only as a Context; the file must be
        // non-empty.
        assertTrue(Storage.getPathWallpapers(activity, image).length() > 0);
    }

    @Test
    public void shareOpensAChooserWithThePhoto() {
        ActivityDetail activity = detail(0);
        activity.findViewById(R.id.DETAIL_SHARE).performClick();
        // started() returns the chooser; the share intent itself sits inside its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is formatted from the photo's raw URL and the store web link followed by
        // this package name.
        assertEquals(activity.getString(R.string.detail_share, activity.getImage().getRaw(),
                activity.getString(R.string.google_play_web_app) + activity.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsOffersTheDownloadFirstThenSetsTheWallpaper() throws IOException {
        ActivityDetail activity = detail(0);
        // Photo 32 is not downloaded yet, so Set As first shows a dialog offering the download,
        // and its positive button starts it.
        activity.findViewById(R.id.DETAIL_SET_AS).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the download has finished and a second AlertDialog, the screen choice, has
        // replaced the offer.
        waitFor("download", () -> shown(activity, R.id.DETAIL_REMOVE) && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != offer);
        AlertDialog screens = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 sets the home screen, so a FLAG_SYSTEM wallpaper file must exist afterwards.
        screens.getListView().performItemClick(null, 0, 0);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        try (ParcelFileDescriptor home = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
            assertNotNull(home);
        }

        // Now downloaded: the screens are offered at once.
        activity.findViewById(R.id.DETAIL_SET_AS).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // With the photo now on storage, item 1 of the choice list opened at once sets the lock
        // screen, so a FLAG_LOCK wallpaper file must exist.
        try (ParcelFileDescriptor lock = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_LOCK)) {
            assertNotNull(lock);
        }
    }

    @Test
    public void favoritesAndDownloadsListTheirRowsNewestFirst() {
        // Photo 31 is liked first and photo 32 second, so newest first means 32's row leads the
        // favorites list.
        ActivityDetail first = detail(1);
        first.findViewById(R.id.DETAIL_LIKE).performClick();
        ActivityDetail second = detail(0);
        second.findViewById(R.id.DETAIL_LIKE).performClick();

        open(main, R.id.NAV_FAVORITES);
        RecyclerView favorites = main.findViewById(R.id.FAVORITES_RECYCLER);
        assertEquals(List.of(second.getString(R.string.images_unsplash, second.getImage().getUser_name()),
                first.getString(R.string.images_unsplash, first.getImage().getUser_name())), texts(favorites, R.id.ITEM_NAME));
        // Row 1 is the older favorite, photo 31, and clicking it must start a detail intent
        // carrying that photo as the "image" extra.
        row(favorites, 1).findViewById(R.id.ITEM_LAYOUT).performClick();
        assertEquals(31, ((str_unsplash_image_firebase) started().getSerializableExtra("image")).getId());

        open(main, R.id.NAV_DOWNLOADS);
        RecyclerView downloads = main.findViewById(R.id.DOWNLOADS_RECYCLER);
        // Nothing was downloaded, so the downloads list shows a single row with the empty-list
        // text.
        assertEquals(List.of(main.getString(R.string.list_empty)), texts(downloads, R.id.ITEM_TITLE));
    }
}
