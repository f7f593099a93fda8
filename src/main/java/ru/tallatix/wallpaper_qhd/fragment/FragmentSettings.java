/*
 * Builds the settings screen as a fixed list of entries and handles taps on them. onCreateView
 * sets the host's title and menu icon, fills the list in display order and hands it to
 * AdapterSettings. The click callback switches on the entry id. Tapping the update entry opens a
 * single-choice dialog bound to the stored notifications setting. The rate, mail, website and
 * Facebook entries each start an activity in another app.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.adapter.AdapterSettings;
import ru.tallatix.wallpaper_qhd.struct.str_settings;
import ru.tallatix.wallpaper_qhd.util.Preferences;

public class FragmentSettings extends Fragment {

    private AdapterSettings adapterSettings;

    /**
     * No arguments are needed, but an empty bundle is still set.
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

        // The host must be ActivityMain for the casts below. The menu icon is set to its burger
        // state, unlike the arrow that the search screen sets.
        getActivity().setTitle(R.string.menu_settings);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        // The order here is the row order. The second argument is true only for ID_GENERAL and
        // ID_OTHER, and the click switch has no case for them, so tapping those rows does nothing.
        final ArrayList<str_settings> list = new ArrayList<>();
        list.add(new str_settings(str_settings.ID_GENERAL, true));
        list.add(new str_settings(str_settings.ID_UPDATE, false));
        list.add(new str_settings(str_settings.ID_OTHER, true));
        list.add(new str_settings(str_settings.ID_RATE, false));
        list.add(new str_settings(str_settings.ID_MAIL, false));
        list.add(new str_settings(str_settings.ID_WEBSITE, false));
        list.add(new str_settings(str_settings.ID_FACEBOOK, false));

        RecyclerView mRecyclerView = view.findViewById(R.id.SETTINGS_RECYCLER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapterSettings = new AdapterSettings(getActivity(), list, new AdapterSettings.AdapterInterface() {
            @Override
            public void onClick(str_settings item) {
                switch (item.getId()) {
                    case str_settings.ID_UPDATE: {
                        // 0: daily, 1: every 2-3 days, 2: weekly, 3: never, as ServiceUpdate reads it.
                        final Preferences preferences = ((WallpaperApplication) getActivity().getApplication()).getPreferences();
                        // The checked item is the stored value. Picking an item saves its index at
                        // once and closes the dialog, so there is no confirm step.
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle(R.string.settings_update)
                                .setSingleChoiceItems(R.array.settings_update_choices, preferences.getNotifications(), (dialog, which) -> {
                                    preferences.setNotifications(which);
                                    dialog.dismiss();
                                })
                                .show();
                        break;
                    }
                    case str_settings.ID_RATE:
                        // Opens the store app's page for this package. If no app handles that URI,
                        // ActivityNotFoundException leads to the web page, with the same package
                        // name appended.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_market) + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_web) + getActivity().getPackageName())));
                        }
                        break;
                    case str_settings.ID_MAIL:
                        // ACTION_SENDTO with a mailto: URI is answered only by apps that send
                        // mail.
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.settings_mail_address))));
                        break;
                    case str_settings.ID_WEBSITE:
                        // The website and Facebook entries each open their URL from string
                        // resources in whatever app handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_website))));
                        break;
                    case str_settings.ID_FACEBOOK:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook))));
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(adapterSettings);

        return view;
    }

}
