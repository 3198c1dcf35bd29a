/*
 * Drives MainActivity the way a user does: launch it, set the controls and press Set. The tests
 * then check what landed in the "WakeMeUpPrefs" store and what AlarmManager scheduled. The first
 * test takes a built-in tone straight to arming. The second goes through the ringtone picker. It
 * checks that a cancelled pick, or a pick with no Uri, writes and schedules nothing, and that a
 * real Uri is saved together with tone 11.
 */
package tk.zenvelio.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE);

    /**
     * Building from the package's launch intent also checks that MainActivity is the app's
     * launcher entry.
     */
    private MainActivity launch() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /**
     * Idling lets the broadcast to BootReceiver run, so the AlarmManager entry exists when the
     * test asserts.
     */
    private void press(MainActivity main) {
        main.findViewById(R.id.set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingTheAlarmSavesTheChoicesAndArmsTheService() {
        Calendar now = Calendar.getInstance();
        // Two hours ahead, wrapping past midnight: 23:10 becomes 1:10.
        int hr = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24, min = now.get(Calendar.MINUTE);
        MainActivity main = launch();
        TimePicker time = main.findViewById(R.id.time);
        time.setCurrentHour(hr);
        time.setCurrentMinute(min);
        ((CheckBox) main.findViewById(R.id.sat)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.wed)).setChecked(true);
        RadioGroup method = main.findViewById(R.id.method);
        // The third child is chosen, so the saved method is its child index 2, not its view id.
        method.check(method.getChildAt(2).getId());
        RadioGroup difficulty = main.findViewById(R.id.difficulty);
        // The second child is chosen, so the saved difficulty is 1.
        difficulty.check(difficulty.getChildAt(1).getId());
        ((CheckBox) main.findViewById(R.id.vib)).setChecked(true);
        ((Spinner) main.findViewById(R.id.tone)).setSelection(6);
        press(main);

        // A default of -1 makes a missing key fail the check.
        assertEquals(hr, prefs.getInt("hr", -1));
        assertEquals(min, prefs.getInt("min", -1));
        assertTrue(prefs.getBoolean("sat", false) && prefs.getBoolean("wed", false));
        // The defaults here are true, so this passes only if every unchecked day was explicitly
        // saved as false.
        assertFalse(prefs.getBoolean("sun", true) || prefs.getBoolean("mon", true) || prefs.getBoolean("tue", true)
                || prefs.getBoolean("thu", true) || prefs.getBoolean("fri", true));
        assertEquals(2, prefs.getInt("method", -1));
        assertEquals(1, prefs.getInt("difficulty", -1));
        assertTrue(prefs.getBoolean("vib", false));
        assertEquals(7, prefs.getInt("tone", -1));
        assertTrue(prefs.getBoolean("alarm", false));
        // MainActivity never writes "pro".
        assertFalse(prefs.contains("pro"));

        ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        long delay = next.getTriggerAtMs() - now.getTimeInMillis();
        // The trigger may land up to 61 s short of two hours, covering seconds already past in the
        // current minute.
        assertTrue(delay > 2 * 3600000 - 61000 && delay <= 2 * 3600000 + 1000);
        assertEquals(MyService.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void phoneToneIsPickedAndSavedBeforeArmingAndACancelArmsNothing() {
        MainActivity main = launch();
        ((Spinner) main.findViewById(R.id.tone)).setSelection(10);
        press(main);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE, pick.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        // Cancelled, or "silent" picked (no Uri): nothing is armed.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // RESULT_OK with no picked-Uri extra stands for the picker's silent choice.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither reply armed anything, so the flag keeps its default false.
        assertFalse(prefs.getBoolean("alarm", false));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ringtone.toString(), prefs.getString("toneUri", null));
        // The saved tone is 11 and is written alongside the Uri.
        assertEquals(11, prefs.getInt("tone", -1));
        assertTrue(prefs.getBoolean("alarm", false));
        assertEquals(MyService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
