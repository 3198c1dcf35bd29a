/*
 * Saves the alarm screen's choices to the "WakeMeUpPrefs" store and then broadcasts to
 * BootReceiver, which schedules MyService from them. Pressing Set reads the tone from the spinner.
 * Tones 11 and 12 go through the phone's ringtone picker first, and its result comes back through
 * onActivityResult with a Uri. Every other tone goes straight to arm with no Uri. arm is the only
 * method that writes the store or sends the broadcast.
 */
package tk.zenvelio.wakemeup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

/**
 * The app's start: saves the alarm's settings to WakeMeUpPrefs and arms it through BootReceiver.
 */
public class MainActivity extends Activity {
    /**
     * Request code that lets onActivityResult recognise the picker's reply.
     */
    private static final int PICK_TONE = 1;
    /**
     * Parallel to DAY_IDS: index i in both arrays is the same weekday, and each name is the
     * preference key that weekday's checkbox is saved under.
     */
    private static final String[] DAYS = {"sat", "sun", "mon", "tue", "wed", "thu", "fri"};
    private static final int[] DAY_IDS = {R.id.sat, R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tone = tone();
                // Tones 11 and 12 come from the phone's own list, so the alarm waits for the pick.
                if (tone == 11 || tone == 12) {
                    Intent pick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // Tone 11 asks the picker for ringtones and tone 12 for alarm sounds.
                    pick.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                            tone == 11 ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_ALARM);
                    startActivityForResult(pick, PICK_TONE);
                } else {
                    arm(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick arms nothing.
        if (requestCode == PICK_TONE && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A Uri of null (the picker's silent choice) also leaves the alarm unarmed.
            if (uri != null) arm(uri);
        }
    }

    private int tone() {
        Spinner tone = findViewById(R.id.tone);
        // Spinner positions start at 0 and tones at 1, so position 6 gives tone 7 and position 10
        // gives tone 11.
        return tone.getSelectedItemPosition() + 1;
    }

    private int checkedIndex(int groupId) {
        RadioGroup group = findViewById(groupId);
        // Returns the checked button's position among the group's children, not its view id, so
        // checking the third button saves 2.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    /**
     * When toneUri is null, a "toneUri" saved by an earlier pick is left in place rather than
     * removed.
     */
    private void arm(Uri toneUri) {
        TimePicker time = findViewById(R.id.time);
        CheckBox vib = findViewById(R.id.vib);
        SharedPreferences.Editor editor = getSharedPreferences("WakeMeUpPrefs", MODE_PRIVATE).edit();
        // getCurrentHour gives the 24-hour value, 0 to 23, whatever the picker displays.
        editor.putInt("hr", time.getCurrentHour());
        editor.putInt("min", time.getCurrentMinute());
        for (int i = 0; i < DAYS.length; i++) {
            CheckBox day = findViewById(DAY_IDS[i]);
            editor.putBoolean(DAYS[i], day.isChecked());
        }
        editor.putInt("method", checkedIndex(R.id.method));
        editor.putInt("difficulty", checkedIndex(R.id.difficulty));
        editor.putBoolean("vib", vib.isChecked());
        editor.putInt("tone", tone());
        if (toneUri != null) editor.putString("toneUri", toneUri.toString());
        // Marks the alarm as armed; a boot broadcast schedules nothing unless this flag is true.
        editor.putBoolean("alarm", true);
        // apply updates the in-memory preferences at once and writes to disk later, so
        // BootReceiver in the same process already reads these values.
        editor.apply();
        // BootReceiver sets MyService for the next hr:min from the saved settings.
        sendBroadcast(new Intent(this, BootReceiver.class));
    }
}
