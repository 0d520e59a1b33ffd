/*
 * Starts the watchdog service from an activity and closes the activity straight away.
 */
package vsys.opwatchdog;

import android.content.Intent;
import android.os.Bundle;

import huynguyen.hlibs.android.activity.t;

import vsys.opwatchdog.Services.WatchDogServices;

public class DebugActivity extends t {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent i = new Intent(this, WatchDogServices.class);
        startService(i);
        // The activity finishes right after starting the service, so its layout is never left on
        // screen.
        finish();
    }
}
