/*
 * Loads the photos of one collection, chosen by id, from Api off the main thread and reports them
 * through two abstract callbacks. The constructor starts the task immediately on the thread-pool
 * executor, so several loads can run in parallel. onPreExecute fires before the constructor
 * returns, and onPostExecute later receives on the main thread whatever Api returned.
 */
package ru.tallatix.wallpaper_qhd.async;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.util.Api;

public abstract class AsyncGetCollectionPhoto {

    public AsyncGetCollectionPhoto(Context context, int id) {
        new Task(context, id, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void onPreExecute();
    public abstract void onPostExecute(str_api_photos photos);

    private static class Task extends AsyncTask<Void, Void, str_api_photos> {

        /**
         * Weak, so a pending request does not keep the context alive; doInBackground may therefore
         * hand Api a null context.
         */
        private final WeakReference<Context> activityReference;
        private final AsyncGetCollectionPhoto parent;
        private final int id;

        Task(Context context, int id, AsyncGetCollectionPhoto parent) {
            activityReference = new WeakReference<>(context);

            this.parent = parent;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parent.onPreExecute();
        }

        @Override
        protected str_api_photos doInBackground(Void... params) {
            return Api.getCollectionPhotos(activityReference.get(), id);
        }

        @Override
        protected void onPostExecute(str_api_photos items) {
            super.onPostExecute(items);
            parent.onPostExecute(items);
        }
    }
}
