/*
 * Supplies a three-page pager of collection lists: all, curated and featured. Each page is a new
 * FragmentCollectionPage created for its type. getItem and getPageTitle map the positions in the
 * same order, so each tab title matches its page.
 */
package ru.tallatix.wallpaper_qhd.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.fragment.FragmentCollectionPage;

public class AdapterPagerCollections extends FragmentStatePagerAdapter {

    private Context context;

    public AdapterPagerCollections(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

    }

    /**
     * Position 0 is ALL and 1 is CURATED; any other position falls to FEATURED, which in practice
     * is only 2 given getCount.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        switch (position) {
            case 0:
                fragment = FragmentCollectionPage.newInstance(FragmentCollectionPage.Types.ALL);
                break;
            case 1:
                fragment = FragmentCollectionPage.newInstance(FragmentCollectionPage.Types.CURATED);
                break;
            default:
                fragment = FragmentCollectionPage.newInstance(FragmentCollectionPage.Types.FEATURED);
        }
        return fragment;
    }

    /**
     * Follows the same position order as getItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        switch (position) {
            case 0:
                title = context.getString(R.string.collections_all);
                break;
            case 1:
                title = context.getString(R.string.collections_curated);
                break;
            default:
                title = context.getString(R.string.collections_featured);
        }


        return title;
    }


    @Override
    public int getCount() {
        // Must stay in step with the switches above; raising it would map every extra page to
        // FEATURED.
        return 3;
    }


}
