/*
 * Requests one page of collections of a given type from Api in the background and delivers the
 * result to subclass callbacks. Work begins in the constructor: onPreExecute runs synchronously on
 * the constructing thread, which AsyncTask expects to be the main thread. Api.getCollection then
 * runs on the shared thread pool, and onPostExecute receives its result back on the main thread.
 */
package ru.tallatix.wallpaper_qhd.async;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.tallatix.wallpaper_qhd.struct.str_api_collections;
import ru.tallatix.wallpaper_qhd.util.Api;

public abstract class AsyncGetCollections {

    public AsyncGetCollections(Context context, int page, int type) {
        new Task(context, page, type, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void onPreExecute();
    public abstract void onPostExecute(str_api_collections collections);

    private static class Task extends AsyncTask<Void, Void, str_api_collections> {

        private final WeakReference<Context> activityReference;
        private final AsyncGetCollections parent;
        /**
         * Copied at construction and passed unchanged to Api.getCollection.
         */
        private final int page;
        private final int type;

        Task(Context context, int page, int type, AsyncGetCollections parent) {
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
        protected str_api_collections doInBackground(Void... params) {
            return Api.getCollection(activityReference.get(), page, type);
        }

        @Override
        protected void onPostExecute(str_api_collections items) {
            super.onPostExecute(items);
            parent.onPostExecute(items);
        }
    }
}
