/*
 * Tests the Storage helpers under Robolectric inside the app's cache and external files folders:
 * reading a text file, writing a bitmap as PNG, copying a content URI to a file, and naming a
 * photo's cache and wallpaper paths.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Storage;

/**
 * Native graphics mode gives real pixel data, so the PNG written by saveBitmap can be decoded and
 * its colour checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readFileEndsEveryLineAndReadsAMissingFileAsEmpty() throws Exception {
        File file = new File(app.getCacheDir(), "lines.txt");
        Files.write(file.toPath(), "first\r\nsecond".getBytes(StandardCharsets.UTF_8));
        // The CRLF reads as one line break, and the last line gets a newline although the file has
        // none.
        assertEquals("first\nsecond\n", Storage.readFile(file));
        // A file that does not exist reads as an empty string, not an exception.
        assertEquals("", Storage.readFile(new File(app.getCacheDir(), "missing.txt")));
    }

    @Test
    public void saveBitmapWritesAPngThatDecodesBack() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertTrue(Storage.saveBitmap(bitmap, app.getCacheDir().getAbsolutePath(), "red.png"));
        Bitmap read = BitmapFactory.decodeFile(new File(app.getCacheDir(), "red.png").getAbsolutePath());
        assertEquals(4, read.getWidth());
        // Every pixel is red and PNG is lossless, so any pixel, here (1, 1), must come back
        // exactly red.
        assertEquals(Color.RED, read.getPixel(1, 1));
    }

    @Test
    public void copyFileCopiesAContentUrisBytesAndTellsAFailedCopy() throws Exception {
        Uri uri = Uri.parse("content://photos/7");
        byte[] bytes = {1, 2, 3, 4, 5};
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        File copy = new File(app.getCacheDir(), "copy.jpg");
        assertTrue(Storage.copyFile(app, uri, copy));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // The first copy used up the registered stream, so a fresh one is registered for the
        // second call.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // The missing parent folder means the output can't be opened, and copyFile reports that by
        // returning false.
        assertFalse(Storage.copyFile(app, uri, new File(app.getCacheDir(), "missing/copy.jpg")));
    }

    @Test
    public void pathsNameThePhotoUnderTheAppsExternalFiles() {
        str_unsplash_image_firebase image = new Gson().fromJson("{\"id\":7,\"bid\":\"b049\"}", str_unsplash_image_firebase.class);
        File root = app.getExternalFilesDir(null);
        // The file name joins id and bid with an underscore, 7 and b049 giving 7_b049.jpg, under
        // cache or wallpapers in the external files folder.
        assertEquals(new File(root, "cache/7_b049.jpg").getAbsolutePath(), Storage.getPathCache(app, image).getAbsolutePath());
        assertEquals(new File(root, "wallpapers/7_b049.jpg").getAbsolutePath(), Storage.getPathWallpapers(app, image).getAbsolutePath());
    }
}
