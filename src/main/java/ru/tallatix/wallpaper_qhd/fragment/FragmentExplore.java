/*
 * Shows explore categories in a grid and opens a search for the one the user taps. The explores
 * list is a field that outlives the fragment's view, so onCreateView fetches through getExplore
 * only when the list is empty and otherwise reuses the items it holds. getExplore's result handler
 * either replaces the list, refreshes adapterExplore and saves the list to the app preferences, or
 * reports the failure.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterExplore;
import ru.tallatix.wallpaper_qhd.async.AsyncGetExplore;
import ru.tallatix.wallpaper_qhd.struct.str_api_explore;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;

public class FragmentExplore extends Fragment {

    private AdapterExplore adapterExplore;
    /**
     * Created once for each fragment instance, so it keeps its items when the view is destroyed
     * and rebuilt, for example when this fragment comes back from the back stack.
     */
    private final List<str_unsplash_explore> explores = new ArrayList<>();

    public static FragmentExplore newInstance(){

        Bundle args = new Bundle();
        FragmentExplore fragment = new FragmentExplore();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        getActivity().setTitle(R.string.menu_explore);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        RecyclerView explore_recycle = rootView.findViewById(R.id.EXPLORE_RECYCLE);
        // The column count comes from an integer resource, so it can differ with the device
        // configuration.
        explore_recycle.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.explore_columns)));

        adapterExplore = new AdapterExplore(getActivity(), explores) {

            @Override
            public void onOpen(str_unsplash_explore explore) {

                // Replaces the main container with FragmentSearch for the tapped item, tagged and
                // stacked as "f_search" so that Back returns here. commitAllowingStateLoss avoids
                // the exception a plain commit throws after the activity has saved its state. The
                // guard skips all of this once the fragment is detached or the activity is
                // finishing.
                if(!(getActivity() == null || getActivity().isFinishing()))
                    getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.MAIN_FRAGMENT, FragmentSearch.newInstance(explore.getId(), explore.getName(), explore.getSearch()), "f_search")
                        .addToBackStack("f_search")
                        .commitAllowingStateLoss();
            }

        };

        explore_recycle.setAdapter(adapterExplore);

        // An empty list means nothing has been loaded yet, so it is fetched; otherwise only the
        // adapter's loading state is cleared.
        if(explores.size() == 0) getExplore();
        else adapterExplore.setLoading(false);
        return rootView;
    }

    private void getExplore(){

        new AsyncGetExplore(getActivity(), null) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(str_api_explore explore) {

                // Skips the result if the user has already left the screen.
                if(!(getActivity() == null || getActivity().isFinishing())) {

                    switch (explore.getResponse()){
                        // -1 is a connection failure, shown as a long toast; the list is left as
                        // it was.
                        case -1:
                            Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                            break;

                        case 0:

                            // Clearing the list first makes the result replace the old items
                            // instead of adding to them.
                            explores.clear();
                            explores.addAll(explore.getItems());
                            adapterExplore.updateList(explores, false);
                            // Stored so that home shows a row of them.
                            ((WallpaperApplication) getActivity().getApplication()).getPreferences().setExplorers(explores);

                            break;

                        default:

                            // Any other code is logged as an API error to Firebase Analytics and
                            // Facebook app events; Firebase gets "Api_Error" because its event
                            // names cannot contain spaces.
                            Bundle params = new Bundle();
                            params.putString("Activity", FragmentExplore.class.getName());
                            params.putString("Function","AsyncGetExploreMain: " + explore.getResponse());
                            params.putString("Error", String.valueOf(explore.getResponse()));

                            String event = "Api Error";
                            FirebaseAnalytics.getInstance(getActivity()).logEvent(event.replace(" ", "_"), params);
                            AppEventsLogger.newLogger(getActivity()).logEvent(event, params);

                            break;
                    }
                }
            }
        };
    }
}
