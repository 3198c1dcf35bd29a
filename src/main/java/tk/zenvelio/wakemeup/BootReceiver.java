/*
 * Re-arms the wake-up alarm when this broadcast arrives, using the on flag, hour and minute stored
 * in "WakeMeUpPrefs", by scheduling MyService to start at the next time that hour and minute
 * occur.
 */
package tk.zenvelio.wakemeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        int hr , min;
        SharedPreferences prefs = context.getSharedPreferences("WakeMeUpPrefs" , Context.MODE_PRIVATE);
        boolean alarm = prefs.getBoolean("alarm" , false);
        hr = prefs.getInt("hr" , 0);
        min = prefs.getInt("min" , 0);

        if(alarm){
            SharedPreferences.Editor editor = context.getSharedPreferences("WakeMeUpPrefs" , Context.MODE_PRIVATE).edit();
            editor.putInt("hr", hr);
            editor.putInt("min" , min);
            editor.apply();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            // This is the delay from now to hr:min in milliseconds, with seconds zeroed so the
            // alarm fires on the minute; the largest value, 23 hours, fits in an int.
            int hrs = (( hr - calendar.get(Calendar.HOUR_OF_DAY) ) * 60 * 60 * 1000) ;
            int mins = (min - calendar.get(Calendar.MINUTE)) * 60  * 1000 ;
            int t = hrs + mins;
            // A time already past today moves to tomorrow: at 22:30 with an alarm of 06:15, t is
            // -58,500,000 ms, and adding 86,400,000 gives 27,900,000, or 7 h 45 min.
            if(t < 0)
                t += 24 * 60 * 60 * 1000;
            long when = calendar.getTimeInMillis() + t ;
            Intent in = new Intent(context, MyService.class);
            PendingIntent pi = PendingIntent.getService(context, 0 , in , 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From KitKat on, setExact is used because set may fire late there; older versions use
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, when , pi);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, when , pi);
            }
            editor.putBoolean("byService" , false);
            editor.apply();
            editor.putBoolean("alarm" , true);
            editor.apply();
        }
    }
}
