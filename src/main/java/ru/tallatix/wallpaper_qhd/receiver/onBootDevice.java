/*
 * Sets the five daily check alarms, at 10:00, 12:00, 15:00, 18:00 and 20:00, each under its
 * TimeAlarm id, on any broadcast it receives; the intent's action is not checked.
 */
package ru.tallatix.wallpaper_qhd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class onBootDevice extends BroadcastReceiver {
    private static final String TAG = "onBootDevice";

    public onBootDevice() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, context.getString(R.string.app_name));

        // Time strings and ids must stay paired exactly as in TimeAlarm, which repeats these five
        // calls each time an alarm fires.
        Utils.setRepeatingAlarm("10:00", TimeAlarm.ID_ALARM_CHECK_UPD_10_00, context);
        Utils.setRepeatingAlarm("12:00", TimeAlarm.ID_ALARM_CHECK_UPD_12_00, context);
        Utils.setRepeatingAlarm("15:00", TimeAlarm.ID_ALARM_CHECK_UPD_15_00, context);
        Utils.setRepeatingAlarm("18:00", TimeAlarm.ID_ALARM_CHECK_UPD_18_00, context);
        Utils.setRepeatingAlarm("20:00", TimeAlarm.ID_ALARM_CHECK_UPD_20_00, context);
    }

}
