/*
 * Robolectric tests cover three behaviours. Launching the package's launcher activity empties the
 * clipboard, starts myService and finishes. Creating myService puts it in the foreground with an
 * ongoing notification that reopens MainActivity. Each start command holds a partial wake lock in
 * g_wakeLock, replacing it on a later start and releasing it on destroy.
 */
package jp.mirelio.clippurge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClippurgeTest {

    @Test
    public void launcherCleansClipboardAndStartsService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager cm = (ClipboardManager)app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Seed a non-empty clip so the empty-text assertion below proves the launch overwrote it.
        cm.setPrimaryClip(ClipData.newPlainText("secret", "password"));
        // Resolve the activity from the launch intent instead of naming MainActivity, so a wrong
        // launcher entry in the manifest fails the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(myService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createdServiceIsForegroundWithItsNotification() {
        // Only create() runs, so the foreground notification must come from onCreate, not
        // onStartCommand.
        myService service = Robolectric.buildService(myService.class).create().get();

        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Clippurge", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to clean up the clipboard", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("clippurge", n.getChannelId());
        NotificationManager nm = service.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_MIN, nm.getNotificationChannel("clippurge").getImportance());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void startHoldsPartialWakeLockUntilRestartOrDestroy() {
        var controller = Robolectric.buildService(myService.class).create();
        myService service = controller.get();

        // A null intent is what the system passes when it restarts a sticky service; the first
        // start must acquire the lock.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        PowerManager.WakeLock first = service.g_wakeLock;
        assertTrue(first.isHeld());
        // WakeLock exposes no public getter for its flags, so the private field is read by
        // reflection.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int)ReflectionHelpers.getField(first, "mFlags"));

        // The start with startId 2 must release the first lock and hold a new one, so repeated
        // starts never stack locks.
        controller.startCommand(0, 2);
        PowerManager.WakeLock second = service.g_wakeLock;
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());
        controller.destroy();
        assertFalse(second.isHeld());
        // After destroy, nothing may remain scheduled on the main looper.
        assertTrue(shadowOf(service.getMainLooper()).getNextScheduledTaskTime().isZero());
    }
}
