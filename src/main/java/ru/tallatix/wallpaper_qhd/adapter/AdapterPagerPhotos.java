/*
 * Supplies a two-page pager of photo lists: all and curated. Each page is a new FragmentPhotosPage
 * created for its type. The titles reuse the collection string resources in the same position
 * order.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.fragment.FragmentPhotosPage;

public class AdapterPagerPhotos extends FragmentStatePagerAdapter {

    private Context context;

    public AdapterPagerPhotos(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

    }

    /**
     * Position 0 gives ALL; any other position, in practice only 1, gives CURATED.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FragmentPhotosPage.newInstance(FragmentPhotosPage.Types.ALL);
                break;
            default:
                fragment = FragmentPhotosPage.newInstance(FragmentPhotosPage.Types.CURATED);
        }
        return fragment;
    }

    /**
     * Reuses the collection tab strings, in the same order as getItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        switch (position) {
            case 0:
                title = context.getString(R.string.collections_all);
                break;
            default:
                title = context.getString(R.string.collections_curated);
        }
        return title;
    }


    @Override
    public int getCount() {
        // Two pages, matching the two cases handled by getItem and getPageTitle.
        return 2;
    }


}
