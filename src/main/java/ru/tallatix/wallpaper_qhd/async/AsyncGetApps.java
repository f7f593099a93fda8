/*
 * Fetches the recommended-apps list from Api on a background thread and hands it to abstract
 * callbacks. Constructing a subclass starts the work at once: onPreExecute runs on the calling
 * thread, Api.getRecommendedApps runs on AsyncTask's shared thread pool, and onPostExecute
 * receives the result on the main thread.
 */
package ru.tallatix.wallpaper_qhd.async;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.tallatix.wallpaper_qhd.struct.str_api_apps;
import ru.tallatix.wallpaper_qhd.util.Api;

public abstract class AsyncGetApps {

    public AsyncGetApps(Context context) {
        // executeOnExecutor calls onPreExecute before returning, so the subclass's onPreExecute
        // runs inside this constructor, before the subclass's own field initializers.
        new Task(context, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void onPreExecute();
    public abstract void onPostExecute(str_api_apps apps);

    private static class Task extends AsyncTask<Void, Void, str_api_apps> {

        private final WeakReference<Context> activityReference;
        private final AsyncGetApps parent;

        Task(Context context, AsyncGetApps parent) {
            activityReference = new WeakReference<>(context);

            this.parent = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parent.onPreExecute();
        }

        @Override
        protected str_api_apps doInBackground(Void... params) {
            return Api.getRecommendedApps(activityReference.get());
        }

        @Override
        protected void onPostExecute(str_api_apps items) {
            super.onPostExecute(items);
            parent.onPostExecute(items);
        }
    }
}
