/*
 * download opens the connection, streams the body into the target file in 8 KB chunks and sends a
 * broadcast after each chunk. cancelDownload, called from another thread, sets a flag that the
 * loop checks before each read. The finally block disconnects and deletes the file whenever the
 * run did not finish, so the target path keeps a file only from a finished run.
 */
package ru.tallatix.wallpaper_qhd.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

/**
 * Downloads one photo to Storage.getPathWallpapers and reports progress with "dwnl_act"
 * broadcasts. Blocking, so it runs off the main thread.
 */
public class Download {

    private final Context context;
    /**
     * volatile, so a cancel set on another thread is seen by the read loop.
     */
    private volatile boolean cancelled = false;

    public Download(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the whole file was saved. A failure or cancelDownload leaves no file.
     */
    public boolean download(String url, str_unsplash_image_firebase image) {
        File file = Storage.getPathWallpapers(context, image);
        HttpURLConnection con = null;
        boolean saved = false;
        try {
            // Creates the wallpapers folder on first use. If mkdirs fails, opening the file
            // throws, and the catch below handles it.
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            // This returns before the file is opened, but the finally block still runs and deletes
            // any older file at that path.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and that value is passed on as dwnl_max.
            int max = con.getContentLength();
            int progress = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while (!cancelled && (read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    progress += read;
                    context.sendBroadcast(new Intent("dwnl_act")
                            .putExtra("dwnl_cmd", "dwnl_cmd_dwnl")
                            .putExtra("dwnl_progress", progress)
                            .putExtra("dwnl_max", max)
                            .putExtra("dwnl_url", url));
                }
            }
            // A cancel that arrives after the last read still counts as not saved, so the finally
            // block deletes the file.
            saved = !cancelled;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) con.disconnect();
            if (!saved) file.delete();
        }
        return saved;
    }

    public void cancelDownload() {
        cancelled = true;
    }
}
