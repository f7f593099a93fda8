/*
 * Static helpers that keep no state between calls: a daily alarm toward TimeAlarm, dp to pixel
 * conversion, notification posting, the file name of a saved photo and a readable byte count.
 */
package ru.tallatix.wallpaper_qhd.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import java.text.DecimalFormat;
import java.util.Calendar;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import ru.tallatix.wallpaper_qhd.receiver.TimeAlarm;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

public class Utils {

    /**
     * Sets a daily alarm to TimeAlarm at the next "HH:mm". Each id has its own PendingIntent, so
     * setting the same id again replaces its alarm.
     */
    public static void setRepeatingAlarm(String time, int id, Context context) {
        // time must be "HH:mm". A missing colon throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today, or exactly now, moves to tomorrow. For example, at 16:00
        // "15:00" is set for 15:00 tomorrow and "18:00" for 18:00 today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, TimeAlarm.class).putExtra(TimeAlarm.ID_ALARM, id);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this one's.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Since Android 4.4 repeating alarms are inexact, so the system may deliver them later
        // than the set time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static float dipToPixels(Context context, float dipValue) {
        // For example 8 dp on a screen with density 3.0 gives 24.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Posts a notification on the "walll_002" channel; a tap opens ActivityMain.
     */
    public static void showNotification(Context context, String ticker, String title, String text, String subtitle, int id, int number) {
        // NEW_TASK lets a context that is not an activity, such as a receiver or service, start
        // the activity.
        Intent intent = new Intent(context, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id is also the request code, so each id keeps its own pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // subtitle fills the content text line and text fills the sub text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "walll_002")
                .setSmallIcon(R.mipmap.ic_notification_24dp)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setSubText(text)
                .setNumber(number)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }

    public static String getFileName(str_unsplash_image_firebase image) {
        // For example id 42 and bid "abc" give "42_abc.jpg", so the same photo always maps to the
        // same name.
        return image.getId() + "_" + image.getBid() + ".jpg";
    }

    /**
     * For example 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 below size. For 1536, log10(1536)/log10(1024) is about
        // 1.06, which truncates to 1, so 1536/1024 = 1.5 and the unit is "KB". A size of 1024^5 or
        // more indexes past "TB" and throws.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
