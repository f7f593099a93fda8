/*
 * Runs one check for new wallpapers. On the check-new command it creates an AsyncGetPhoto with two
 * zero arguments. Its onPreExecute takes a partial wake lock and a Wi-Fi lock. Its onPostExecute
 * decides whether to post a notification, by comparing the first item's created_at with the stored
 * top id and applying a minimum gap chosen by the notification preference. At the end of
 * onPostExecute both locks are released and the service stops itself through a handler post. On
 * Android O and later the service enters the foreground in onCreate.
 */
package ru.tallatix.wallpaper_qhd.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.async.AsyncGetPhoto;
import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.util.Preferences;
import ru.tallatix.wallpaper_qhd.util.Utils;

public class ServiceUpdate extends Service {
    /**
     * Log tag used by onStartCommand.
     */
    private final String TAG = "ServiceStickers";

    public static final String SERVICE_COMMAND = "command";
    public static final String SERVICE_COMMAND_CHECK_NEW = "cmd_new";

    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiWakeLock;
    private PowerManager powerManager;
    private PowerManager.WakeLock powerWakeLock;

    /**
     * Handler bound to the looper of the thread that creates the service; stopForeground posts its
     * shutdown through it.
     */
    private final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On O and later a service started with startForegroundService, as TimeAlarm does, must
        // call startForeground promptly, so the channel and notification are set up here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("walll_002", "Find new wallpapers.", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, "walll_002")
                    .setSmallIcon(R.mipmap.ic_notification_24dp)
                    .setContentTitle(getString(R.string.notifications_foreground))
                    .build();
            // Foreground notification id 7; stopForeground(true) later removes this notification.
            this.startForeground(7, notification);
        }

        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Both locks are reference counted, so each acquire needs one matching release before the
        // lock is actually let go.
        this.wifiWakeLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WallpapersLockWiFi");
        wifiWakeLock.setReferenceCounted(true);
        this.powerWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Wallpapers:Power");
        powerWakeLock.setReferenceCounted(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent carries no command, so no work is done and the service stops.
            if (intent == null) {
                Log.i(TAG, "Service UP!");
                stopForeground();
                return super.onStartCommand(intent, flags, startId);
            } else {
                // With no command extra, command is null and equals throws NullPointerException;
                // the catch below absorbs it and no check is started.
                String command = intent.getStringExtra(SERVICE_COMMAND);
                Log.i(TAG, "command " + command);
                if (command.equals(SERVICE_COMMAND_CHECK_NEW)) {
                    checkNew();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posting defers stopSelf and the notification removal until after the current callback has
     * returned.
     */
    private void stopForeground() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ServiceUpdate.this.stopSelf();
                ServiceUpdate.this.stopForeground(true);
            }
        });
    }

    /**
     * Releasing a lock that is not held throws a runtime exception; the catch absorbs it, as does
     * a null lock via the early return.
     */
    private void wifiLock(boolean bLock) {
        if (this.wifiWakeLock == null)
            return;

        try {
            if (bLock) {
                this.wifiWakeLock.acquire();
            } else {
                this.wifiWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void powerLock(boolean bLock) {
        if (this.powerWakeLock == null)
            return;

        try {
            if (bLock) {
                // The wake lock ends by itself after 120,000 ms even if release is never reached;
                // the Wi-Fi lock has no such timeout.
                this.powerWakeLock.acquire(120 * 1000L /*2 minutes*/);
            } else {
                this.powerWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkNew() {
        new AsyncGetPhoto(ServiceUpdate.this.getApplicationContext(), 0, 0) {
            @Override
            public void onPreExecute() {
                powerLock(true);
                wifiLock(true);
            }

            @Override
            public void onPostExecute(str_api_photos response) {
                // Only response code 0 goes on to the notification logic; any other code skips
                // straight to the lock release and stop.
                if (response.getResponse() == 0) {
                    try {
                        if (response.getItems().size() != 0) {
                            Preferences pref = new Preferences(ServiceUpdate.this.getApplicationContext());
                            // The first item's created_at serves as the newest-photo marker; if it
                            // equals the stored top id, ignoring case, nothing is shown.
                            if (!response.getItems().get(0).getCreated_at().equalsIgnoreCase(pref.getTopId())) {
                                long lastTime = pref.getNotificationLastTime();
                                boolean showNotification;
                                // Preference 0 needs one day since the last notification, 1 picks
                                // 2 or 3 days, and 2 picks 7 to 12 days; any other value shows
                                // nothing. For example, (int)(Math.random() * 6) gives 0 to 5, and
                                // adding 7 gives 7 to 12.
                                switch (pref.getNotifications()) {
                                    case 0:
                                        // 1 * 24 * 60 * 60 * 1000 is 86,400,000 ms, within int
                                        // range; in the other cases days is a long, so the product
                                        // is computed in long.
                                        showNotification = System.currentTimeMillis() > lastTime + 1 * 24 * 60 * 60 * 1000;
                                        break;
                                    case 1:
                                        long days = (int) (Math.random() * 2) + 2;
                                        showNotification = System.currentTimeMillis() > lastTime + days * 24 * 60 * 60 * 1000;
                                        break;
                                    case 2:
                                        days = (int) (Math.random() * 6) + 7;
                                        showNotification = System.currentTimeMillis() > lastTime + days * 24 * 60 * 60 * 1000;
                                        break;
                                    default:
                                        showNotification = false;
                                }
                                if (showNotification) {
                                    // Top id and last time are saved only when a notification is
                                    // shown, so a new photo held back by the gap is compared again
                                    // at the next check.
                                    pref.setTopId(response.getItems().get(0).getCreated_at());
                                    pref.setNotificationLastTime(System.currentTimeMillis());

                                    Utils.showNotification(ServiceUpdate.this.getApplicationContext(),
                                            getString(R.string.notification_ticker),
                                            getString(R.string.notification_title),
                                            "",
                                            getString(R.string.notification_subtitle),
                                            1, 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These three calls also run after a non-zero response code.
                ServiceUpdate.this.powerLock(false);
                ServiceUpdate.this.wifiLock(false);
                ServiceUpdate.this.stopForeground();
            }
        };
    }
}
