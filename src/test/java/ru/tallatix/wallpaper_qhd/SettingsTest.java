/*
 * Checks the settings screen: it reads every row title in order, then picks an item in the
 * notifications dialog and clicks the rate and mail rows to compare the data of the intents they
 * start. The base class supplies launch, open, row and started.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.activity.ActivityMain;

public class SettingsTest extends AppTest {

    @Test
    public void settingsListTheirRowsAndActOnThem() {
        ActivityMain activity = launch();
        open(activity, R.id.NAV_SETTINGS);
        RecyclerView list = activity.findViewById(R.id.SETTINGS_RECYCLER);
        List<String> titles = new ArrayList<>();
        // Reads the title at every adapter position, section headers included, so the expected
        // list fixes both the rows and their order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.ITEM_TITLE)).getText().toString());
        }
        assertEquals(List.of("General", "New photo notifications", "Other", "Rate the app", "Write to us", "Website", "Facebook"), titles);

        row(list, 1).findViewById(R.id.ITEM_LAYOUT).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog opens with item 1 checked, the setting stored at this point.
        assertEquals(1, choices.getCheckedItemPosition());
        choices.performItemClick(null, 2, 2);
        // The position picked in the dialog is what gets stored: choosing item 2 makes
        // getNotifications return 2.
        assertEquals(2, ((WallpaperApplication) activity.getApplication()).getPreferences().getNotifications());

        row(list, 3).findViewById(R.id.ITEM_LAYOUT).performClick();
        assertEquals(Uri.parse("market://details?id=ru.tallatix.wallpaper_qhd"), started().getData());
        row(list, 4).findViewById(R.id.ITEM_LAYOUT).performClick();
        assertEquals(Uri.parse("mailto:" + activity.getString(R.string.settings_mail_address)), started().getData());
    }
}
