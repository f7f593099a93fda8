/*
 * Handles the daily check alarms. When the intent carries one of the five known alarm ids, it
 * starts ServiceUpdate in the foreground with the check-new command. Half a second later it calls
 * Utils.setRepeatingAlarm again for all five times. Any other id is ignored. Exceptions are caught
 * and printed, so onReceive does not throw.
 */
package ru.tallatix.wallpaper_qhd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import ru.tallatix.wallpaper_qhd.service.ServiceUpdate;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class TimeAlarm extends BroadcastReceiver {
    /**
     * Intent extra key for the alarm id; each id constant below is paired with one time string
     * wherever the alarms are set.
     */
    public static final String ID_ALARM = "id_alarm";

    public static final int ID_ALARM_CHECK_UPD_10_00 = 1;
    public static final int ID_ALARM_CHECK_UPD_12_00 = 2;
    public static final int ID_ALARM_CHECK_UPD_15_00 = 3;
    public static final int ID_ALARM_CHECK_UPD_18_00 = 4;
    public static final int ID_ALARM_CHECK_UPD_20_00 = 5;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // A missing extra yields -1, which matches no id, so nothing is started or
            // rescheduled.
            int alarmId = intent.getIntExtra(ID_ALARM, -1);
            if (alarmId == ID_ALARM_CHECK_UPD_10_00
                    || alarmId == ID_ALARM_CHECK_UPD_12_00
                    || alarmId == ID_ALARM_CHECK_UPD_15_00
                    || alarmId == ID_ALARM_CHECK_UPD_18_00
                    || alarmId == ID_ALARM_CHECK_UPD_20_00) {
                // setClass makes the intent explicit, so ServiceUpdate is the target whatever the
                // action string says.
                Intent intentUP = new Intent("ua.devuser.stickers.service");
                intentUP.setClass(context, ServiceUpdate.class);
                intentUP.putExtra(ServiceUpdate.SERVICE_COMMAND, ServiceUpdate.SERVICE_COMMAND_CHECK_NEW);
                ContextCompat.startForegroundService(context, intentUP);
                // The Handler uses the calling thread's looper, so the five alarm calls run on
                // that thread 500 ms after the service start was requested.
                new Handler().postDelayed(() -> {
                    Utils.setRepeatingAlarm("10:00", ID_ALARM_CHECK_UPD_10_00, context);
                    Utils.setRepeatingAlarm("12:00", ID_ALARM_CHECK_UPD_12_00, context);
                    Utils.setRepeatingAlarm("15:00", ID_ALARM_CHECK_UPD_15_00, context);
                    Utils.setRepeatingAlarm("18:00", ID_ALARM_CHECK_UPD_18_00, context);
                    Utils.setRepeatingAlarm("20:00", ID_ALARM_CHECK_UPD_20_00, context);
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
