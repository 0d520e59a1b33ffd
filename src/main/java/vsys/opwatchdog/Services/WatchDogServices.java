/*
 * Keeps a target app running: each start command checks, at most once per checkInterval, whether a
 * process named vsys.VoiceOutput exists and launches that package if not. It then arms a repeating
 * RTC alarm that sends act.refresh back to this service every checkInterval ms, so the service
 * drives its own polling; lastTick, recorded when the alarm is armed, lets refresh calls skip
 * re-arming.
 */
package vsys.opwatchdog.Services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import e.a.g.g.a;

import java.util.List;

public class WatchDogServices extends Service {

    private int lastTick = 0;
    private int checkInterval = 5000;
    private long lastCheckTime = 0;

    private void scheduleRefreshAlarm() {
        Intent i = new Intent(this, WatchDogServices.class);
        i.setAction("act.refresh");

        // The request code and intent are the same every time, so this yields the same
        // PendingIntent and setRepeating replaces the earlier alarm rather than adding a second
        // one.
        PendingIntent pint = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        long ms = System.currentTimeMillis() + checkInterval;
        lastTick = a.a();
        am.setRepeating(AlarmManager.RTC, ms, checkInterval, pint);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        long now = System.currentTimeMillis();
        // With lastCheckTime at 0 the first call always checks; after that, a call within 5000 ms
        // of the last check skips it.
        if ((lastCheckTime + checkInterval) < now){
            // check if vsys.voiceoutput is running
            boolean vsysAlived = false;
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for( ActivityManager.RunningAppProcessInfo p : procInfos ) {
                if("vsys.VoiceOutput".equals(p.processName)) {
                    vsysAlived = true;
                    break;
                }
            }

            if(!vsysAlived){
                try {
                    PackageManager manager = getPackageManager();
                    Intent i = manager.getLaunchIntentForPackage("vsys.VoiceOutput");
                    if (i != null) {
                        startActivity(i);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            lastCheckTime = now;
        }

        // skip rescheduling if the alarm was set less than one interval ago
        if ("act.refresh".equals(intent.getAction())) {
            // A lastTick of 0 means no alarm has been armed yet, so it is armed; otherwise a
            // refresh whose a.a() is less than 5 (5000 / 1000) above lastTick returns without
            // re-arming.
            if (a.a() - lastTick < (checkInterval / 1000) && lastTick != 0) {
                return Service.START_NOT_STICKY;
            }
        }

        scheduleRefreshAlarm();

        return Service.START_NOT_STICKY;
    }

}
