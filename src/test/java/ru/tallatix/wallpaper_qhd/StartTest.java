/*
 * Launches the main activity and checks its start state: the toolbar title is the app name, the
 * alarm manager holds five alarms repeating once a day, and the home list comes to hold more than
 * one item.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.receiver.TimeAlarm;

public class StartTest extends AppTest {

    @Test
    public void startShowsHomeAndRegistersTheFiveDailyAlarms() {
        ActivityMain activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(5, alarms.size());
        int[] hours = {10, 12, 15, 18, 20};
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Each alarm's intent carries an id from 1 to 5 that indexes the hours, so id 3 must
            // fire at 15 o'clock; a missing id reads as -1 and fails the test on the array index.
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(TimeAlarm.ID_ALARM, -1);
            assertEquals(hours[id - 1], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }

        RecyclerView home = activity.findViewById(R.id.HOME_RECYCLER);
        // The home count is awaited through the base class's waitFor rather than asserted once.
        waitFor("home feed", () -> home.getAdapter().getItemCount() > 1);
    }
}
