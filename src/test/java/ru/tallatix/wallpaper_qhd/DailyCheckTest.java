/*
 * Drives the daily check from the outside. Each test sends the boot or TimeAlarm broadcast, runs
 * any ServiceUpdate the receiver starts, and reads scheduled alarms, the posted notification and
 * stored preferences through Robolectric shadows. The stub server from AppTest supplies the
 * photos, so the expected top value is fetched with Api.getPhotos in the test itself.
 */
package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TreeMap;

import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.receiver.TimeAlarm;
import ru.tallatix.wallpaper_qhd.service.ServiceUpdate;
import ru.tallatix.wallpaper_qhd.util.Api;
import ru.tallatix.wallpaper_qhd.util.Preferences;

/**
 * The daily check for new photos, started by the broadcasts the system sends.
 */
public class DailyCheckTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);

    /**
     * Hour of each registered alarm, by its id.
     */
    private TreeMap<Integer, Integer> alarms() {
        // Keyed by the id extra of each alarm's saved intent. Alarms with the same id collapse
        // into one entry, and an alarm without the extra becomes key -1.
        TreeMap<Integer, Integer> hours = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            // Only the hour is kept, so whether an alarm first fires today or tomorrow doesn't
            // matter.
            at.setTimeInMillis(alarm.getTriggerAtMs());
            hours.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra(TimeAlarm.ID_ALARM, -1), at.get(Calendar.HOUR_OF_DAY));
        }
        return hours;
    }

    /**
     * Ids 1 to 5 at 10, 12, 15, 18 and 20 o'clock. All five must be present with these hours after
     * a boot and after a check.
     */
    private static final TreeMap<Integer, Integer> FIVE_ALARMS = new TreeMap<>(java.util.Map.of(1, 10, 2, 12, 3, 15, 4, 18, 5, 20));

    /**
     * Sends the alarm broadcast and runs the service it starts, if any; returns the started
     * service's intent.
     */
    private Intent alarm(int id) {
        // An explicit intent to TimeAlarm, in the form the system uses to deliver the alarm.
        app.sendBroadcast(new Intent(app, TimeAlarm.class).putExtra(TimeAlarm.ID_ALARM, id));
        // Lets the receiver run and record any service it starts.
        idle(600);
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Robolectric records a startService call without running the service, so the test
            // builds ServiceUpdate from the recorded intent and starts it itself.
            ServiceController<ServiceUpdate> service = Robolectric.buildService(ServiceUpdate.class, started).create().startCommand(0, 1);
            // waitFor keeps pumping the main looper until the service stops itself.
            waitFor("the check to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        }
        return started;
    }

    private Notification newPhotos() {
        // The new-photos notification uses id 1, and this returns null when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void bootRegistersTheFiveAlarms() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        // A boot broadcast alone must register all five alarms.
        assertEquals(FIVE_ALARMS, alarms());
    }

    @Test
    public void aNewTopPhotoPostsTheNotificationAndStoresIt() {
        // With no stored top value, alarm 3 must post the notification, store the newest photo's
        // created_at and a last notification time, and keep all five alarms.
        Intent started = alarm(3);
        assertEquals(ServiceUpdate.SERVICE_COMMAND_CHECK_NEW, started.getStringExtra(ServiceUpdate.SERVICE_COMMAND));

        Notification notification = newPhotos();
        assertEquals("walll_002", notification.getChannelId());
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ActivityMain.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The expected top value is the created_at of the first photo on page 0, type 0, as the
        // stub server serves it.
        assertEquals(Api.getPhotos(app, 0, 0).getItems().get(0).getCreated_at(), preferences.getTopId());
        assertTrue(preferences.getNotificationLastTime() > 0);
        assertEquals(FIVE_ALARMS, alarms());
    }

    @Test
    public void theSameTopPhotoAWaitNotPassedOrNeverPostsNothing() {
        // First case: the stored top value already equals the newest photo, so there is nothing
        // new.
        preferences.setTopId(Api.getPhotos(app, 0, 0).getItems().get(0).getCreated_at());
        alarm(1);
        assertNull(newPhotos());

        // Second case: the top value differs, but with setting 2 and a last post six days ago
        // nothing is posted, and the top value stays "none".
        preferences.setTopId("none").setNotifications(2).setNotificationLastTime(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
        alarm(2);
        assertNull(newPhotos());
        assertEquals("none", preferences.getTopId());

        // "Never" in the settings.
        preferences.setNotifications(3).setNotificationLastTime(0);
        // A last time of 0 cannot hold back a post, so only the "Never" setting stops this one.
        alarm(4);
        assertNull(newPhotos());
    }

    @Test
    public void anUnknownAlarmStartsNothing() {
        // Id 6 is outside 1 to 5, so the receiver starts no service and registers no alarm, and
        // alarm returns null.
        assertNull(alarm(6));
        assertTrue(alarms().isEmpty());
    }
}
