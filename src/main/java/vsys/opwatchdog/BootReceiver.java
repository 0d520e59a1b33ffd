/*
 * Starts WatchDogServices on any broadcast it receives; the intent's action is not checked, so the
 * manifest's filter decides which events trigger it.
 */
package vsys.opwatchdog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vsys.opwatchdog.Services.WatchDogServices;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // start
        Intent i = new Intent(context, WatchDogServices.class);
        context.startService(i);
    }
}
