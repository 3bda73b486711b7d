/*
 * Schedules a single wake-up alarm whenever the service handles an intent: onHandleIntent calls
 * setAlarm, which asks scheduleNotification to register a broadcast to MyNotificationPublisher
 * after a fixed delay, with a code, a title and a body as extras.
 */
package cny.sency.com.senayancity.Calendar;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class BootService extends IntentService {
    public BootService() {
        super("BootService");
    }

    private void setAlarm() {
        // For example, 3 minutes
        scheduleNotification(3*60*1000);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        setAlarm();

        // Stop service once it finishes its task
        stopService(new Intent(this, BootService.class));
    }

    private void setAlarmsFromDatabase(){

    }

    private void scheduleNotification(int delay) {
        Intent notificationIntent = new Intent(getApplicationContext(), MyNotificationPublisher.class);
        notificationIntent.putExtra("kdtrans", 1);
        notificationIntent.putExtra("title", "testing alarm");
        notificationIntent.putExtra("body", "body message alarm");

        PendingIntent pendingIntent;
        // From Android 12 (S) a PendingIntent must state its mutability; older versions use
        // FLAG_UPDATE_CURRENT, so these extras replace those of an earlier pending intent with the
        // same request code 0.
        if (Build.VERSION.SDK_INT >= Build. VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast( getApplicationContext(),  0,
                    notificationIntent,  PendingIntent. FLAG_MUTABLE  ) ;

        } else {
            pendingIntent = PendingIntent.getBroadcast( getApplicationContext(),  0,
                    notificationIntent,  PendingIntent. FLAG_UPDATE_CURRENT) ;
        }

        // Elapsed realtime counts from boot and includes sleep, so the alarm fires 180000 ms after
        // this call even if the wall clock changes, and the WAKEUP type wakes the device.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP , futureInMillis, pendingIntent);
    }
}
