/*
 * Creates MyService directly with ServiceController and checks how it rings. With no day chosen
 * and no earlier scheduled start, it rings once and clears the alarm. On a chosen day it rings,
 * and every day it schedules itself for the next day. A scheduled start with no day chosen stops
 * itself. Tone 7 plays a raw resource, tone 12 plays the saved Uri, and an unplayable Uri falls
 * back to the s1 resource.
 */
package tk.zenvelio.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Sunday comes first here so that Calendar.DAY_OF_WEEK minus 1 indexes it; SUNDAY is 1. The
     * keys match MainActivity's even though the order differs.
     */
    private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE);

    /**
     * ShadowMediaPlayer plays only sources registered with media info; this one lasts 1000 ms and
     * has no preparation delay.
     */
    private DataSource register(String uri) {
        DataSource source = DataSource.toDataSource(app, Uri.parse(uri));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        return source;
    }

    @Test
    public void ringsOnceWhenNoDayIsChosen() throws Exception {
        // No day keys and no "byService" are saved: the case of a first start from MainActivity.
        prefs.edit().putBoolean("alarm", true).putBoolean("vib", true).commit();
        DataSource tone = register("android.resource://tk.zenvelio.wakemeup/raw/s1");
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        MyService service = controller.get();

        // A one-time ring clears the armed flag.
        assertFalse(prefs.getBoolean("alarm", true));
        assertEquals(Stop.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no "tone" saved, the raw resource s1 plays, looping until stopped.
        assertEquals(tone, shadowOf(service.mMediaPlayer).getDataSource());
        assertTrue(service.mMediaPlayer.isPlaying() && service.mMediaPlayer.isLooping());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Stop.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration starts on the service's own thread, so this polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && !shadowOf(vibrator).isVibrating(); i++) Thread.sleep(20);
        assertEquals(750, shadowOf(vibrator).getMilliseconds());

        // Destroying the service must stop playback, remove the notification and let the service's
        // thread end within 5 s.
        controller.destroy();
        assertFalse(service.mMediaPlayer.isPlaying());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        service.thread.join(5000);
        assertFalse(service.thread.isAlive());
    }

    @Test
    public void ringsOnChosenDaysAndSetsItselfForTomorrow() {
        // Gives 0 to 6; on a Wednesday DAY_OF_WEEK is 4, so today is index 3, "wed".
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One pass saves today as the chosen day and the other saves only tomorrow.
        for (String day : new String[] {DAYS[today], DAYS[(today + 1) % 7]}) {
            // clear leaves exactly one day chosen in each pass.
            prefs.edit().clear().putBoolean(day, true).commit();
            long now = System.currentTimeMillis();
            MyService service = Robolectric.buildService(MyService.class).create().get();

            boolean ringsToday = day.equals(DAYS[today]);
            assertEquals(ringsToday, shadowOf(app).getNextStartedActivity() != null);
            // Stopping on other days lets tomorrow's start run onCreate again.
            assertEquals(!ringsToday, shadowOf(service).isStoppedBySelf());
            ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
            long delay = next.getTriggerAtMs() - now;
            // Both passes schedule about 24 hours ahead, up to 61 s short.
            assertTrue(delay > 86400000 - 61000 && delay <= 86400000 + 1000);
            assertEquals(MyService.class.getName(),
                    shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
            // Both flags are left true, so the next day's start is treated as a scheduled start.
            assertTrue(prefs.getBoolean("byService", false) && prefs.getBoolean("alarm", false));
        }
    }

    @Test
    public void scheduledStartWithNoDayStopsItself() {
        // Unlike the first test, "byService" is true with no day chosen, so the service must not
        // ring.
        prefs.edit().putBoolean("byService", true).commit();
        MyService service = Robolectric.buildService(MyService.class).create().get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playsTheChosenTone() {
        // Tone 7 plays the raw resource s7.
        prefs.edit().putInt("tone", 7).commit();
        DataSource raw = register("android.resource://tk.zenvelio.wakemeup/raw/s7");
        assertEquals(raw, shadowOf(Robolectric.buildService(MyService.class).create().get().mMediaPlayer).getDataSource());

        // Tone 12 plays whatever Uri is saved under "toneUri".
        prefs.edit().putInt("tone", 12).putString("toneUri", "content://media/internal/audio/media/3").commit();
        DataSource picked = register("content://media/internal/audio/media/3");
        MyService service = Robolectric.buildService(MyService.class).create().get();
        assertEquals(picked, shadowOf(service.mMediaPlayer).getDataSource());
        assertTrue(service.mMediaPlayer.isPlaying());

        prefs.edit().putString("toneUri", "content://media/internal/audio/media/404").commit();
        // setDataSource now throws IOException for this Uri, so the service must fall back to s1
        // and still play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/404")),
                new IOException());
        DataSource fallback = register("android.resource://tk.zenvelio.wakemeup/raw/s1");
        service = Robolectric.buildService(MyService.class).create().get();
        assertEquals(fallback, shadowOf(service.mMediaPlayer).getDataSource());
        assertTrue(service.mMediaPlayer.isPlaying());
    }
}
