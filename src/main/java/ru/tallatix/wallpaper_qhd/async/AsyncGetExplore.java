/*
 * Fetches explore data for a color string from Api on a worker thread and passes it to the
 * subclass. The constructor starts the task, and AsyncTask calls onPreExecute on the constructing
 * thread before the constructor returns. Api.getExplore runs on the thread pool, and its result
 * reaches onPostExecute on the main thread.
 */
package ru.tallatix.wallpaper_qhd.async;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.tallatix.wallpaper_qhd.struct.str_api_explore;
import ru.tallatix.wallpaper_qhd.util.Api;

public abstract class AsyncGetExplore {

    public AsyncGetExplore(Context context, String color) {
        new Task(context, color, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void onPreExecute();
    public abstract void onPostExecute(str_api_explore explore);

    private static class Task extends AsyncTask<Void, Void, str_api_explore> {

        private final WeakReference<Context> activityReference;
        private final AsyncGetExplore parent;
        private final String color;

        Task(Context context, String color, AsyncGetExplore parent) {
            activityReference = new WeakReference<>(context);

            this.parent = parent;
            this.color = color;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parent.onPreExecute();
        }

        @Override
        protected str_api_explore doInBackground(Void... params) {
            // The context is only weakly held, so it is null here if it was collected while the
            // task waited.
            return Api.getExplore(activityReference.get(), color);
        }

        @Override
        protected void onPostExecute(str_api_explore items) {
            super.onPostExecute(items);
            // The result is passed to the subclass exactly as Api returned it.
            parent.onPostExecute(items);
        }
    }
}
