/*
 * Started service that rings the wake-up alarm and, when weekdays are chosen, re-arms itself
 * through AlarmManager. onCreate reads flags from WakeMeUpPrefs, calls alarm() when today is a
 * chosen day (or once when no day is chosen), and schedules its own restart a day later. alarm()
 * opens the Stop screen, loops the chosen tone on the alarm stream, posts a notification and may
 * start a vibration thread. The service keeps running while it rings. onDestroy, reached when the
 * service is stopped (Stop does this on its method 0 path), silences the player, ends the
 * vibration loop and clears notifications.
 */
package tk.zenvelio.wakemeup;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class MyService extends Service {
    /**
     * Created only by alarm(), so null means this instance never rang; onCreate and onDestroy both
     * test that.
     */
    MediaPlayer mMediaPlayer;
    Uri alert ;
    /**
     * volatile because the vibration thread reads vib while onDestroy writes it on the main
     * thread.
     */
    volatile boolean vib,byService;
    Thread thread;

    public MyService() {

    }

    @Override
    public void onCreate() {
        final SharedPreferences settings = getApplicationContext().getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE);
        vib = settings.getBoolean("vib",false);
        byService = settings.getBoolean("byService",false);
        boolean mon=settings.getBoolean("mon",false);
        boolean tue=settings.getBoolean("tue",false);
        boolean wed=settings.getBoolean("wed",false);
        boolean thu=settings.getBoolean("thu",false);
        boolean fri=settings.getBoolean("fri",false);
        boolean sat=settings.getBoolean("sat",false);
        boolean sun=settings.getBoolean("sun",false);
        // Calendar numbers days from SUNDAY=1 to SATURDAY=7, which the checks below rely on; on a
        // Wednesday dayOfWeek is 4, so only the wed flag can ring.
        Calendar c = Calendar.getInstance();int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // With at least one day chosen the alarm repeats daily; with none it is a one-shot alarm
        // handled in the else branch.
        if(sun||mon||tue||wed||thu||fri||sat){
            if(dayOfWeek==1&&sun)alarm();
            if(dayOfWeek==2&&mon)alarm();
            if(dayOfWeek==3&&tue)alarm();
            if(dayOfWeek==4&&wed)alarm();
            if(dayOfWeek==5&&thu)alarm();
            if(dayOfWeek==6&&fri)alarm();
            if(dayOfWeek==7&&sat)alarm();
            // Reschedule this service for the same time tomorrow
            Calendar calendar = Calendar.getInstance();
            // Only the seconds are zeroed, so a start at 07:30:12 re-arms for 07:30:00 the next
            // day, plus any leftover milliseconds.
            calendar.set(Calendar.SECOND, 0);
            Intent alarmIntent = new Intent(this, MyService.class);
            // Same intent, request code 0 and flags 0 each time, so AlarmManager replaces the
            // earlier pending start instead of stacking another.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, 0);
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // From KitKat on, set() may be deferred by the system, so setExact keeps the wake-up
            // on time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+AlarmManager.INTERVAL_DAY, pendingIntent);
            }
            SharedPreferences.Editor editor = getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean("byService",true);
            editor.apply();
            // Runs after any alarm() call above, so this branch leaves "alarm" true even on a day
            // that rang.
            editor.putBoolean("alarm",true);
            editor.apply();
            // Not a chosen day: stop, so tomorrow's start runs onCreate again.
            if (mMediaPlayer == null) stopSelf();
        }else {
            // byService is written only by the weekday branch; if it is set but no day is chosen
            // any more, the restarted service stops without ringing, otherwise it rings once.
            if(byService){
                stopSelf();
            }else{
                alarm();
            }
        }
    }

    /**
     * Uses onCreate's vib flag and leaves mMediaPlayer and the vibration thread running for
     * onDestroy to stop.
     */
    private void alarm(){
        SharedPreferences.Editor editor=getSharedPreferences("WakeMeUpPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("alarm",false);
        editor.apply();

        Intent intent = new Intent(this,Stop.class);
        // NEW_TASK is required to start an activity from a service context; NO_HISTORY keeps Stop
        // out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        final SharedPreferences settings = getApplicationContext().getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE);
        int n = settings.getInt("tone", 1);
        // Values 11 and 12 play a stored URI and 1 to 10 play bundled raw tones; any other value
        // leaves alert as it was.
        if(n==11||n==12) alert =Uri.parse(settings.getString("toneUri", null));
        if(n==1) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s1");
        if(n==2) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s2");
        if(n==3) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s3");
        if(n==4) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s4");
        if(n==5) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s5");
        if(n==6) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s6");
        if(n==7) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s7");
        if(n==8) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s8");
        if(n==9) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s9");
        if(n==10) alert = Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s10");

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, alert);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Forces the alarm stream to index 20 first; if the result is still 0 nothing plays
            // and no exception is raised, so the fallback below is skipped.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,20,0);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            // An unreadable tone falls back to the bundled s1, the default tone.
            try {
                // reset() returns the failed player to its idle state, which setDataSource needs
                // before it can be called again.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(this, Uri.parse("android.resource://tk.zenvelio.wakemeup/raw/s1"));
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e1) {
            }
        }

        Intent notIntent =  new Intent(this, Stop.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the notification's intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notIntent,PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("أيقظني")
                        .setContentText("اضغط لاطفاء المنبه")
                        .setAutoCancel(false)
                        .setContentIntent(contentIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // setAutoCancel(false) means a tap does not remove this notification; the cancelAll in
        // onDestroy does.
        mNotifyMgr.notify(0, mBuilder.build());
        if (vib) {
            final Vibrator vibr = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates repeatedly until onDestroy clears vib
            thread = new Thread() {
                @Override
                public void run() {
                    while (vib) {
                        // vibrate() returns at once, so each cycle is 750 ms of vibration inside
                        // roughly 2 s; an interrupt only prints and the loop continues.
                        vibr.vibrate(750);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
    }
    @Override
    public void onDestroy() {

        // Guards the case where onCreate stopped without ringing.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        // The vibration thread sees this within one sleep, at most about 2 s, and exits its loop.
        vib=false;
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancelAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
