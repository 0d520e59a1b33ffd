/*
 * Robolectric tests that drive the app's entry points (the launcher activity, the boot broadcast
 * and the WatchDogServices start command) and then inspect the shadowed application, package
 * manager, activity manager and alarm manager for the services, activities and alarms they
 * produced. The helpers set up the process list and start the service, and each test reads the
 * queued starts or alarms in the order they were made.
 */
package vsys.opwatchdog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import vsys.opwatchdog.Services.WatchDogServices;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Its package name is the same string the third test passes to setRunning, so the test can
     * mark VoiceOutput's process present or absent.
     */
    private static final ComponentName VOICE = new ComponentName("vsys.VoiceOutput", "Main");
    private final Application app = RuntimeEnvironment.getApplication();

    private void assertServiceStarted() {
        // getNextStartedService takes the oldest queued start off the queue, and an empty queue
        // gives null, so the getComponent call fails the test when nothing was started.
        assertEquals(WatchDogServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void launcherOpensDebugActivityWhichStartsTheServiceAndCloses() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DebugActivity.class.getName(), launch.getComponent().getClassName());
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class, launch).setup().get();
        assertNotNull(shadowOf(activity).getContentView());
        assertServiceStarted();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootCompletedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receivers before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertServiceStarted();
    }

    private void setRunning(String... names) {
        // This replaces the whole process list; only the process names matter here, with pid 1 and
        // no package list.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.stream(names)
                .map(n -> new ActivityManager.RunningAppProcessInfo(n, 1, null)).collect(Collectors.toList()));
    }

    private static ServiceController<WatchDogServices> startService() {
        // The service is created and then gets one start command with start id 1.
        return Robolectric.buildService(WatchDogServices.class).create().startCommand(0, 1);
    }

    @Test
    public void serviceLaunchesVoiceOutputOnlyWhenItsProcessIsAbsentAndChecksAtMostOncePer5s() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        var pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(VOICE);
        pm.addIntentFilterForActivity(VOICE, launcher);
        setRunning("vsys.VoiceOutput");
        startService();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the watchdog's own process is listed, so VoiceOutput now counts as absent.
        setRunning("vsys.opwatchdog");
        var service = startService();
        assertEquals(VOICE, shadowOf(app).getNextStartedActivity().getComponent());
        // A second command right after the first falls inside the 5 s window, so it must not
        // launch anything.
        service.startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceArmsA5sRefreshAlarmWithoutVoiceOutputAndARefreshWithin5TicksDoesNotRearmIt() {
        var service = startService();
        assertNull(shadowOf(app).getNextStartedActivity());
        var alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // This call also takes the alarm off the shadow's queue, so the null at the end means the
        // refresh armed no new alarm.
        var alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(5000, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isService());
        Intent refresh = shadowOf(alarm.operation).getSavedIntent();
        // filterEquals compares action, component and data but not extras.
        assertTrue(new Intent(app, WatchDogServices.class).setAction("act.refresh").filterEquals(refresh));
        service.withIntent(refresh).startCommand(0, 2);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
