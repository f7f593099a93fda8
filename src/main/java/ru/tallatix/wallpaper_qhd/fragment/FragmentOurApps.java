/*
 * Lists other apps fetched from a server, each opening its URL when tapped. The list starts empty
 * and is shown in a loading state while AsyncGetApps runs. The reply fills, in place, the same
 * apps list the adapter was given. When the reply fails, the fragment instead opens the
 * publisher's store page and pops itself off the back stack.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterApps;
import ru.tallatix.wallpaper_qhd.async.AsyncGetApps;
import ru.tallatix.wallpaper_qhd.struct.str_api_apps;
import ru.tallatix.wallpaper_qhd.struct.str_struct_app;

public class FragmentOurApps extends Fragment {

    public FragmentOurApps(){
    }

    public static FragmentOurApps newInstance() {
        Bundle args = new Bundle();

        FragmentOurApps fragment = new FragmentOurApps();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_our_apps, container, false);

        getActivity().setTitle(R.string.menu_our_apps);
        ((ActivityMain)getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain)getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        RecyclerView recyclerApps = view.findViewById(R.id.APPS_RECYCLER);
        recyclerApps.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shared by the adapter and the reply handler below, which fills it in place.
        List<str_struct_app> apps = new ArrayList<>();

        // Each tap opens the app's URL with ACTION_VIEW and logs a VIEW_ITEM event carrying its
        // name and URL to Firebase Analytics and Facebook app events.
        AdapterApps adapterApps = new AdapterApps(getActivity(), apps, app -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, app.getName());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, app.getUrl());
            bundle.putString("App", app.getName());
            bundle.putString("Url", app.getUrl());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            AppEventsLogger.newLogger(getActivity()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        });
        recyclerApps.setAdapter(adapterApps);

        new AsyncGetApps(getActivity()){
            @Override
            public void onPreExecute() {
                adapterApps.setLoading(true);
            }

            @Override
            public void onPostExecute(str_api_apps result) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A null result or any non-zero response code counts as failure.
                    if (result == null || result.getResponse() != 0) {
                        String package_name = getString(R.string.google_play_published);
                        // The store URL is tried first; if no activity can handle it, the
                        // ActivityNotFoundException falls back to the web URL with the same
                        // package name.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.google_play_market) + package_name)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.google_play_web) + package_name)));
                        }

                        ((ActivityMain) getActivity()).fragmentPopBackStack();
                    } else {
                        apps.clear();
                        for(int i = 0; i < result.getApps().size(); i++){
                            // Skips the entry whose URL is the web store link for this app's own
                            // package, so the running app does not list itself.
                            if(!result.getApps().get(i).getUrl().equals(getString(R.string.google_play_web_app) + getActivity().getPackageName())) {
                                apps.add(result.getApps().get(i));
                            }
                        }
                        // Loading is cleared only on success; on failure the screen is left
                        // instead.
                        adapterApps.setLoading(false);
                        adapterApps.updateList(apps);
                    }
                }
            }
        };

        return view;
    }
}
