/*
 * Robolectric tests of the AlarmReciever1 challenge screen. Each test writes a method and
 * difficulty to the store, builds the activity, reads the challenge from its views and answers it.
 * A wrong answer must leave the screen open with MyService still running. The right answer must
 * stop MyService, open the home screen and finish. Method 1 is a sum, method 2 is a line of
 * letters and method 3 is a flashed order of buttons.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmReciever1Test {
    /**
     * The four challenge buttons; a button's index in this array is how the flashed order is
     * recorded.
     */
    private static final int[] BUTTONS = {R.id.button, R.id.button2, R.id.button3, R.id.button4};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the activity's onCreate already sees the method and
     * difficulty.
     */
    private AlarmReciever1 open(int method, int difficulty) {
        app.getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE).edit()
                .putInt("method", method).putInt("difficulty", difficulty).commit();
        return Robolectric.buildActivity(AlarmReciever1.class).setup().get();
    }

    /**
     * getNextStoppedService returns null while no stopService call has been made.
     */
    private void assertNotStopped(AlarmReciever1 challenge) {
        assertFalse(challenge.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /**
     * getNextStoppedService and getNextStartedActivity each take the oldest recorded entry off
     * their queue.
     */
    private void assertStoppedAndHome(AlarmReciever1 challenge) {
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(challenge).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(challenge.isFinishing());
    }

    @Test
    public void typingTheSumStopsTheAlarm() {
        AlarmReciever1 challenge = open(1, 2);
        // The equation reads like "250+300"; the plus is escaped because split treats its argument
        // as a regex.
        String[] terms = ((TextView) challenge.findViewById(R.id.eq)).getText().toString().split("\\+");
        int a = Integer.parseInt(terms[0]), b = Integer.parseInt(terms[1]);
        // With difficulty 2, both terms have three digits in the range 101 to 1000.
        assertTrue(a >= 101 && a <= 1000 && b >= 101 && b <= 1000);
        EditText answer = challenge.findViewById(R.id.ans);

        // Typing alone is checked, with no button press: for 250+300, typing 551 keeps the alarm
        // going and typing 550 stops it.
        answer.setText(String.valueOf(a + b + 1));
        assertNotStopped(challenge);
        answer.setText(String.valueOf(a + b));
        assertStoppedAndHome(challenge);
    }

    @Test
    public void typingTheLettersWithOrWithoutSpacesStopsTheAlarm() {
        for (boolean spaces : new boolean[] {true, false}) {
            // Each pass builds a fresh activity, so the second pass gets a new line of letters.
            AlarmReciever1 challenge = open(2, 1);
            String shown = ((TextView) challenge.findViewById(R.id.rndd)).getText().toString();
            // The displayed letters have spaces between them; with the spaces removed there are
            // eleven letters.
            String letters = shown.replace(" ", "");
            assertEquals(11, letters.length());
            EditText answer = challenge.findViewById(R.id.rnde);

            // The last ten letters, missing the first one, must not be accepted.
            answer.setText(letters.substring(1));
            assertNotStopped(challenge);
            // Both the spaced text and the bare letters must be accepted.
            answer.setText(spaces ? shown : letters);
            assertStoppedAndHome(challenge);
        }
    }

    @Test
    public void tappingTheFlashedOrderStopsTheAlarm() {
        AlarmReciever1 challenge = open(3, 1);
        // Start begins the flashing sequence.
        challenge.findViewById(R.id.start).performClick();
        int[] flashed = new int[6];
        for (int i = 0; i < flashed.length; i++) {
            // Advances the main looper one second per step; the button whose background is a
            // ColorDrawable at that moment is recorded as that step's flash.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            for (int b = 0; b < 4; b++) {
                if (challenge.findViewById(BUTTONS[b]).getBackground() instanceof ColorDrawable) {
                    flashed[i] = b;
                }
            }
            // A tap that matches the flashes so far does not end it before all six have flashed.
            if (i == 0) challenge.findViewById(BUTTONS[flashed[0]]).performClick();
            assertNotStopped(challenge);
        }
        // A wrong tap starts the taps over, so the whole order tapped again still stops it.
        challenge.findViewById(BUTTONS[(flashed[1] + 1) % 4]).performClick();
        assertNotStopped(challenge);
        // Taps the six recorded buttons in order.
        for (int b : flashed) challenge.findViewById(BUTTONS[b]).performClick();
        assertStoppedAndHome(challenge);
    }
}
