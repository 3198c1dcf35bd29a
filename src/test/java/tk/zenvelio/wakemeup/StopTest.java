/*
 * Tests the Stop screen's slider. Sliding past 95 with method 0 stops MyService, opens home and
 * finishes the screen. With method 3 it opens AlarmReciever1 instead and leaves MyService running.
 * Without pro, the challenge opens only after the ad closes; with pro, it opens straight away.
 * Releasing the slider at 95 or below snaps it back to 5.
 */
package tk.zenvelio.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StopTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the slider to two values above 95 in turn; the single-start assertions in the tests
     * show the second move starts nothing more.
     */
    private Stop slidePast95(int method, boolean pro) {
        app.getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE).edit()
                .putInt("method", method).putBoolean("pro", pro).commit();
        Stop stop = Robolectric.buildActivity(Stop.class).setup().get();
        SeekBar bar = stop.findViewById(R.id.myseek);
        bar.setProgress(96);
        bar.setProgress(100);
        return stop;
    }

    @Test
    public void slidingPast95StopsTheAlarmAndGoesHome() {
        Stop stop = slidePast95(0, false);

        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent home = shadowOf(stop).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Only one activity started, even though the progress passed 95 twice.
        assertNull(shadowOf(stop).getNextStartedActivity());
        assertTrue(stop.isFinishing());
    }

    @Test
    public void releasingAt95OrLessSnapsBackTo5() {
        Stop stop = Robolectric.buildActivity(Stop.class).setup().get();
        SeekBar bar = stop.findViewById(R.id.myseek);
        bar.setProgress(95);
        // setProgress does not call onStopTrackingTouch, so the release is sent to the listener
        // directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals(5, bar.getProgress());
        assertFalse(stop.isFinishing());
    }

    @Test
    public void challengeOpensAfterTheAdClosesOrStraightOnForPro() {
        for (boolean pro : new boolean[] {false, true}) {
            // Method 3 sends the user to the challenge instead of home.
            Stop stop = slidePast95(3, pro);

            assertEquals(AlarmReciever1.class.getName(),
                    shadowOf(stop).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(stop).getNextStartedActivity());
            assertTrue(stop.isFinishing());
            // The ad was shown (and so used up) only without pro.
            assertEquals(pro, ReflectionHelpers.<InterstitialAd>getField(stop, "interstitial").isLoaded());
            // MyService is not stopped here; the challenge screen does that once it is solved.
            assertNull(shadowOf(app).getNextStoppedService());
        }
    }
}
