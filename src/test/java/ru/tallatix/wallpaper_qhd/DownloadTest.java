/*
 * Checks that Download.download returns false and leaves no file at the photo's wallpaper path,
 * both when the request fails and when the download was cancelled before it began.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Api;
import ru.tallatix.wallpaper_qhd.util.Download;
import ru.tallatix.wallpaper_qhd.util.Storage;

/**
 * The download's failure and cancel paths, which the detail screen relies on to leave no file.
 */
public class DownloadTest extends AppTest {

    @Test
    public void aFailedOrCancelledDownloadReturnsFalseAndLeavesNoFile() {
        Application app = RuntimeEnvironment.getApplication();
        // A real photo from page 0 supplies both the image and the target path under Storage.
        str_unsplash_image_firebase image = Api.getPhotos(app, 0, 0).getItems().get(0);
        File file = Storage.getPathWallpapers(app, image);

        // An image URL that yields no picture must make download return false without creating the
        // file.
        assertFalse(new Download(app).download(server.getUrl() + "images/999.jpg", image));
        assertFalse(file.exists());

        Download cancelled = new Download(app);
        // Cancelling a fresh instance before it starts makes the next download call fail even for
        // the photo's own image URL.
        cancelled.cancelDownload();
        assertFalse(cancelled.download(image.getImage(800), image));
        assertFalse(file.exists());
    }
}
