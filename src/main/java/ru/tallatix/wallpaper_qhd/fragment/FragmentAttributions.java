/*
 * Lists attribution entries in a vertical RecyclerView; tapping an entry opens its link through an
 * ACTION_VIEW intent. The host must be ActivityMain, whose subtitle is cleared and whose menu icon
 * turns into an arrow, since About pushes this screen onto the back stack.
 */
package ru.tallatix.wallpaper_qhd.fragment;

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

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterAttributions;

public class FragmentAttributions extends Fragment {
    public static FragmentAttributions newInstance() {
        Bundle args = new Bundle();
        FragmentAttributions fragment = new FragmentAttributions();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_attributions, container, false);
        getActivity().setTitle(R.string.about_attributions);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        RecyclerView attributions_recycler = view.findViewById(R.id.ATTRIBUTIONS_RECYCLER);
        // A LinearLayoutManager with the default vertical orientation stacks the entries as a
        // plain list.
        attributions_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives only the activity and the click callback, so it supplies its own
        // entries.
        AdapterAttributions adapterAll = new AdapterAttributions(getActivity(), attributions -> {
            // The entry's link string is parsed into a URI as it is.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attributions.getLink())));
        });
        attributions_recycler.setAdapter(adapterAll);

        return view;
    }
}
