/*
 * Builds paths for cached and saved wallpaper images and does small file jobs: reading a text
 * file, writing a Bitmap as PNG, and copying a content Uri into a file. Both path builders name
 * the file "<id>_<bid>.jpg". They place it under the app's external files area, or under the
 * internal data directory when external storage is unavailable. Neither path builder creates
 * directories. The file methods catch their own I/O errors and report success or failure through
 * their return values.
 */
package ru.tallatix.wallpaper_qhd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

public class Storage {

    public static File getPathCache(Context context, str_unsplash_image_firebase w) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            // The parent of the external Downloads dir is the app's external files root, so the
            // result is "<root>/cache/<id>_<bid>.jpg".
            String path = dir.getParentFile().getAbsolutePath() + "/cache/" + w.getId() + "_" + w.getBid() + ".jpg";
            return new File(path);
        }
        // The fallback removes every "/cache" from the internal cache path to reach the app data
        // directory, then adds "/cache/wallpapers/". For example, ".../pkg/cache" becomes
        // ".../pkg/cache/wallpapers/5_9.jpg".
        String path = context.getCacheDir().getAbsolutePath().replace("/cache", "") + "/cache/wallpapers/" + w.getId() + "_" + w.getBid() + ".jpg";
        return new File(path);
    }

    public static File getPathWallpapers(Context context, str_unsplash_image_firebase w) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            // Uses the same external root as getPathCache, with a "wallpapers" folder beside
            // "cache".
            String path = dir.getParentFile().getAbsolutePath() + "/wallpapers/" + w.getId() + "_" + w.getBid() + ".jpg";
            return new File(path);
        }
        // The internal fallback uses "/files/wallpapers/" under the app data directory.
        String path = context.getCacheDir().getAbsolutePath().replace("/cache", "") + "/files/wallpapers/" + w.getId() + "_" + w.getBid() + ".jpg";
        return new File(path);
    }

    public static String readFile(File file) {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder strings = new StringBuilder();
            String tmp;
            // Each line gets "\n" appended, so CRLF endings become "\n" and any non-empty result
            // ends with a newline. A missing or unreadable file gives "".
            while ((tmp = br.readLine()) != null)
                strings.append(tmp).append("\n");
            return strings.toString();
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String root, String fileName) {

        boolean stored = false;
        File file = new File(root, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 90 has no effect.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            // true only when compress succeeded and no exception came from opening, flushing or
            // closing the file.
            stored = compressed;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stored;
    }

    /**
     * Errors are only logged. The result tells whether the copy is complete.
     */
    public static boolean copyFile(Context c, Uri inputPath, File outputPath) {
        boolean copied = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = c.getContentResolver().openInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until the input stream reports end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Set only once the whole stream has been copied. A later error while closing is only
            // logged and leaves the result true.
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copied;
    }

}
