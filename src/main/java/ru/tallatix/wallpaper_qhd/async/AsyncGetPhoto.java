/*
 * Fetches one page of photos of a given type from Api on a background thread and delivers it to
 * the subclass. The constructor launches the task on the thread-pool executor. AsyncTask calls
 * onPreExecute on the calling thread before the constructor returns and onPostExecute on the main
 * thread with the result of Api.getPhotos.
 */
package ru.tallatix.wallpaper_qhd.async;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.util.Api;

public abstract class AsyncGetPhoto {

    public AsyncGetPhoto(Context context, int page, int type) {
        new Task(context, page, type, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void onPreExecute();
    public abstract void onPostExecute(str_api_photos photos);

    private static class Task extends AsyncTask<Void, Void, str_api_photos> {

        private final WeakReference<Context> activityReference;
        private final AsyncGetPhoto parent;
        /**
         * Set only in the constructor and read once, in doInBackground.
         */
        private int page;
        private int type;

        Task(Context context, int page, int type, AsyncGetPhoto parent) {
            activityReference = new WeakReference<>(context);

            this.parent = parent;
            this.page = page;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parent.onPreExecute();
        }

        @Override
        protected str_api_photos doInBackground(Void... params) {
            // Runs off the main thread and may receive a null context if the weakly held one has
            // been collected.
            return Api.getPhotos(activityReference.get(), page, type);
        }

        @Override
        protected void onPostExecute(str_api_photos items) {
            super.onPostExecute(items);
            parent.onPostExecute(items);
        }
    }
}
