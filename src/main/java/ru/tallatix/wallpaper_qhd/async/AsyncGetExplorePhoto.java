/*
 * Loads one page of photos filtered by a color string from Api in the background and returns it
 * through abstract callbacks. Creating a subclass launches the task on AsyncTask's shared thread
 * pool, so requests for several pages can overlap. onPreExecute runs before the constructor
 * returns, and onPostExecute gets the page's result on the main thread.
 */
package ru.tallatix.wallpaper_qhd.async;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.util.Api;

public abstract class AsyncGetExplorePhoto {

    public AsyncGetExplorePhoto(Context context, int page, String color) {
        // Runs onPreExecute during construction, so a subclass must not depend on its own fields
        // being set inside that callback.
        new Task(context, page, color, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void onPreExecute();
    public abstract void onPostExecute(str_api_photos photos);

    private static class Task extends AsyncTask<Void, Void, str_api_photos> {

        private final WeakReference<Context> activityReference;
        private final AsyncGetExplorePhoto parent;
        private final int page;
        private final String color;

        Task(Context context, int page, String color, AsyncGetExplorePhoto parent) {
            activityReference = new WeakReference<>(context);

            this.parent = parent;
            this.page = page;
            this.color = color;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parent.onPreExecute();
        }

        @Override
        protected str_api_photos doInBackground(Void... params) {
            // page and color are fixed at construction; a different page needs a new instance.
            return Api.getExplorePhotos(activityReference.get(), page, color);
        }

        @Override
        protected void onPostExecute(str_api_photos items) {
            super.onPostExecute(items);
            parent.onPostExecute(items);
        }
    }
}
