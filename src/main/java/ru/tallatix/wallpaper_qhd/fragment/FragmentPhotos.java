/*
 * Shows a tabbed pager of photo pages that opens on the tab index given to newInstance.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.tabs.TabLayout;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterPagerPhotos;

public class FragmentPhotos extends Fragment {

    public FragmentPhotos(){
    }

    /**
     * page is the starting tab index, kept in the arguments so it survives re-creation of the
     * fragment.
     */
    public static FragmentPhotos newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);

        FragmentPhotos fragment = new FragmentPhotos();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);

        // Defaults to tab 0 when the argument is absent.
        int page = getArguments().getInt("page", 0);

        getActivity().setTitle(R.string.menu_photos);
        ((ActivityMain)getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain)getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        TabLayout tabPhotos = view.findViewById(R.id.PHOTOS_TAB);
        ViewPager pagerPhotos = view.findViewById(R.id.PHOTOS_PAGER);

        // The child fragment manager nests the page fragments in this fragment's lifecycle; tabs
        // are linked before setCurrentItem so they follow the chosen page, which is selected
        // without a scroll animation.
        pagerPhotos.setAdapter(new AdapterPagerPhotos(getChildFragmentManager(), getActivity()));
        tabPhotos.setupWithViewPager(pagerPhotos);
        pagerPhotos.setCurrentItem(page, false);

        return view;
    }
}
