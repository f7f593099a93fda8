package ru.tallatix.wallpaper_qhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterSettings;
import ru.tallatix.wallpaper_qhd.struct.str_settings;

/**
 * Settings screen shown as a RecyclerView of str_settings rows.
 */
public class FragmentSettings extends Fragment {

    private AdapterSettings adapterSettings;

    /**
     * Even with no values, a Bundle is set so getArguments() is non-null for this fragment.
     */
    public static FragmentSettings newInstance() {
        Bundle b = new Bundle();

        FragmentSettings f = new FragmentSettings();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The host must be ActivityMain. The burger icon marks a top-level screen, unlike the
        // arrow used by search.
        getActivity().setTitle(R.string.menu_settings);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        // The adapter receives this list, and the rows come from whatever it holds.
        final ArrayList<str_settings> list = new ArrayList<>();

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.SETTINGS_RECYCLER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapterSettings = new AdapterSettings(getActivity(), list, new AdapterSettings.AdapterInterface() {
            @Override
            public void onClick(str_settings str_settings) {
            }
        });
        mRecyclerView.setAdapter(adapterSettings);

        return view;
    }

}
