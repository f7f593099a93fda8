/*
 * Shows the collections screen as tabs over a ViewPager whose pages come from
 * AdapterPagerCollections. newInstance stores the starting page index; onCreateView sets up the
 * toolbar, links the tabs to the pager and jumps to that page.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.tabs.TabLayout;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterPagerCollections;

public class FragmentCollections extends Fragment {

    /**
     * The page index is stored under "page"; onCreateView falls back to 0 if it is missing.
     */
    public static FragmentCollections newInstance(int page) {


        Bundle args = new Bundle();
        args.putInt("page", page);
        FragmentCollections fragment = new FragmentCollections();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_collections, container, false);
        int page = getArguments().getInt("page", 0);

        getActivity().setTitle(R.string.menu_collections);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        TabLayout collections_tab = rootView.findViewById(R.id.COLLECTIONS_TAB);
        ViewPager fragment_collections_pager = rootView.findViewById(R.id.COLLECTIONS_PAGER);

        // Uses the child fragment manager, so the page fragments belong to this fragment and are
        // removed along with it.
        AdapterPagerCollections adapterPager = new AdapterPagerCollections(getChildFragmentManager(), getActivity());
        fragment_collections_pager.setAdapter(adapterPager);
        fragment_collections_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(collections_tab));
        collections_tab.setupWithViewPager(fragment_collections_pager);
        // Jumps straight to the requested page with no scroll animation. ViewPager clamps an index
        // that is out of range, so 5 with three pages selects the last page.
        fragment_collections_pager.setCurrentItem(page, false);

        return rootView;
    }
}
