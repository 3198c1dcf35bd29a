/*
 * Checks that a boot-completed broadcast schedules MyService again through AlarmManager, but only
 * when the store's "alarm" flag is true. The saved hour and minute decide when the alarm fires. A
 * time already past today goes to the same time tomorrow.
 */
package tk.zenvelio.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Idling the main looper delivers the broadcast, so the receiver has run before anything is
     * asserted.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void armedAlarmIsSetAgainForTheNextTime() {
        // An hour ago is already past, so it goes to tomorrow: 23 hours from now.
        Calendar now = Calendar.getInstance();
        // For example, at 14:30 this saves 13:30; adding 23 mod 24 wraps 00:30 to 23:00.
        app.getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE).edit().putBoolean("alarm", true)
                .putInt("hr", (now.get(Calendar.HOUR_OF_DAY) + 23) % 24).putInt("min", now.get(Calendar.MINUTE)).commit();
        boot();

        ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        long delay = next.getTriggerAtMs() - now.getTimeInMillis();
        // The lower bound allows the trigger to land up to 121 s short of exactly 23 hours, so a
        // trigger at the start of the saved minute still passes.
        assertTrue(delay > 23 * 3600000 - 121000 && delay <= 23 * 3600000 + 1000);
        // The scheduled PendingIntent must start MyService.
        assertEquals(MyService.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nothingIsSetWhenNoAlarmWasArmed() {
        // Robolectric resets the application between tests, so no "alarm" flag is set here.
        boot();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
