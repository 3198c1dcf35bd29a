/*
 * Full-screen alarm dismissal screen, opened by MyService and by its notification, that acts once
 * the user drags the seek bar past 95. With the "method" setting at 0 it stops MyService and goes
 * to the home screen. Any other method continues to AlarmReciever1, first through an interstitial
 * ad when one has loaded and "pro" is false; the ad's close listener then opens AlarmReciever1.
 * This screen does not stop the service on that path.
 */
package tk.zenvelio.wakemeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Stop extends Activity {
    private InterstitialAd interstitial;
    /**
     * Set on the first slide past 95 and never cleared, so each Stop instance acts at most once.
     */
    private boolean passed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
        final SharedPreferences settings = getApplicationContext().getSharedPreferences("WakeMeUpPrefs", Context.MODE_PRIVATE);
        Window window = getWindow();
        // These flags let the screen appear over the lock screen and switch the display on when
        // the alarm fires.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().
                build();
        // Loading starts here and finishes in the background; whether it finished is checked only
        // when the slide completes.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent challengeIntent = new Intent(Stop.this, AlarmReciever1.class);
                startActivity(challengeIntent);
                finish();
            }
        });
        // Default 0 selects the plain stop-and-go-home path.
        final int method = settings.getInt("method", 0);
        final boolean pro = settings.getBoolean("pro",false);
        SeekBar seekBar=findViewById(R.id.myseek);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the first value past 95 acts; the rest of the drag is ignored.
                if(progress>95&&!passed){
                    passed=true;
                    if(method==0){
                        stopService(new Intent(Stop.this,MyService.class));
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(homeIntent);
                        finish();
                    }else{
                        // If the ad is still loading or the user is "pro", no ad is shown and
                        // AlarmReciever1 opens directly.
                        if(interstitial.isLoaded()&&!pro){
                            interstitial.show();}else {
                            Intent challengeIntent = new Intent(Stop.this, AlarmReciever1.class);
                            startActivity(challengeIntent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go at or below 95 snaps the thumb back, for example a release at 60
                // resets progress to 5; past 95 the action has already run during the drag.
                if(seekBar.getProgress()<=95){
                    seekBar.setThumb(getResources().getDrawable(R.drawable.slide));
                    seekBar.setProgress(5);
                }
            }
        });
    }

}
