/*
 * Shows a challenge the user must solve to dismiss a running alarm, picked by the "method" value
 * in the "WakeMeUpPrefs" preferences: 1 is an addition sum, 2 is a row of random letters to
 * retype, and 3 is a sequence of flashing buttons to repeat. The stored difficulty sets the size
 * of each challenge. Every success path does the same three steps: stop MyService, open the home
 * screen and finish this activity. Fields d, ansM and ansU carry state from setup into the
 * listeners that later check the answer.
 */
package tk.zenvelio.wakemeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

public class AlarmReciever1 extends Activity {


    int method;
    /**
     * d holds the challenge size for methods 2 and 3, and it stays 0 if the stored difficulty is
     * not 0, 1 or 2.
     */
    int difficulty , d;
    int fn , sn;
    boolean pro;
    /**
     * ansM collects the digits of the buttons flashed so far in method 3, and ansU collects the
     * digits the user has tapped; check() compares the two.
     */
    String ansM = "" , ansU = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("WakeMeUpPrefs" , Context.MODE_PRIVATE);
        // Lets the activity appear over the lock screen, so the challenge can be answered without
        // unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // check what method to use
        method = prefs.getInt("method" , 0);
        pro = prefs.getBoolean("pro",false);

        // show the layout corresponding to the method
        // equation
        if(method == 1 ){
            setContentView(R.layout.alarm_reciever1);

            final TextView eq = findViewById(R.id.eq);
            difficulty = prefs.getInt("difficulty" , 0);
            Random r = new Random();

            // define the equation based on level
            if(difficulty == 0){
                // Easy gives a first number from 1 to 10 and a second from 1 to 100, since
                // nextInt(n) returns 0 to n-1.
                fn = 1 + r.nextInt(10);
                sn = 1 + r.nextInt(100);
            } else if (difficulty == 1){
                // Medium gives two numbers from 11 to 100.
                fn = 11 + r.nextInt(90);
                sn = 11 + r.nextInt(90);
            } else if(difficulty == 2){
                // Hard gives two numbers from 101 to 1000; for example, nextInt returning 899
                // gives 1000.
                fn = 101 + r.nextInt(900);
                sn = 101 + r.nextInt(900);
            }


            // The expected answer is fixed here as the decimal sum, so 7 and 42 give "49", and
            // leading zeros or spaces typed by the user will not match.
            final String ans = String.valueOf(fn + sn);
            eq.setText(String.valueOf(fn) + "+" + String.valueOf(sn));

            final EditText ansT = findViewById(R.id.ans);
            ansT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This runs after every edit, so the alarm is dismissed the moment the field
                    // holds exactly the sum, with no submit button.
                    if (ansT.getText().toString().equals(ans)) {
                        stopService(new Intent(AlarmReciever1.this , MyService.class));
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                        AlarmReciever1.this.finish();
                    }
                }
            });

        }

        // mixed
        else if(method == 2){
            setContentView(R.layout.alarm_reciever2);

            difficulty = prefs.getInt("difficulty" , 0);
            // Difficulty 0, 1 and 2 give d of 5, 10 and 20, and the loop below runs d + 1 times,
            // so 6, 11 or 21 letters are shown.
            if(difficulty == 0)
                d = 5;
            if(difficulty == 1)
                d = 10;
            if(difficulty == 2)
                d = 20;

            final TextView rndd = findViewById(R.id.rndd);
            // Letters are drawn from this fixed set, and repeats are allowed.
            char[] alphab = "أبتثجحخدذرزسشصضطظعغفقكلمنهوي".toCharArray();
            StringBuilder toDisplay = new StringBuilder();
            StringBuilder toCompare = new StringBuilder();
            Random r = new Random();
            for (int i = 0; i <= d; i ++){
                char c = alphab[r.nextInt(alphab.length)];
                // The displayed copy has a space after each letter, while the copy used for
                // comparison has none.
                toDisplay.append(c).append(" ");
                toCompare.append(c);
            }
            final String text = toDisplay.toString();
            final String expected = toCompare.toString();
            rndd.setText(text);
            final EditText ansT = findViewById(R.id.rnde);
            ansT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace is stripped from the input first, so the user may type the spaces
                    // or leave them out; contains means extra characters around the sequence still
                    // pass, so input "xab" matches expected "ab".
                    if (ansT.getText().toString().replaceAll("\\s+", "").contains(expected)) {
                        stopService(new Intent(AlarmReciever1.this , MyService.class));
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                        AlarmReciever1.this.finish();
                    }
                }
            });
        }

        //random
        else if (method == 3){
            setContentView(R.layout.alarm_reciever3);

            // Nothing flashes until the user taps start, which calls startRND().
            Button start = findViewById(R.id.start);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRND();
                }
            });
        }

        // The indigo background is applied for every method, including when no layout was set
        // because method is none of 1 to 3.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.indigo1));
    }

    /**
     * Runs the memory game for method 3: it posts d timed flashes, each adding its button number
     * to ansM, and sets the four buttons to add to ansU and call check().
     */
    private void startRND(){
        // get prefs
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("WakeMeUpPrefs" , Context.MODE_PRIVATE);

        // get buttons
        final Button button1 =  findViewById(R.id.button);
        final Button button2 =  findViewById(R.id.button2);
        final Button button3 =  findViewById(R.id.button3);
        final Button button4 =  findViewById(R.id.button4);
        // The original backgrounds are saved so each flash can be undone by restoring the exact
        // drawable rather than a plain color.
        final Drawable background1 = button1.getBackground();
        final Drawable background2 = button2.getBackground();
        final Drawable background3 = button3.getBackground();
        final Drawable background4 = button4.getBackground();

        // the difficulty info
        difficulty = prefs.getInt("difficulty" , 0);
        // Difficulty 0, 1 and 2 give 4, 6 and 8 flashes.
        if(difficulty == 0)
            d = 4;
        if(difficulty == 1)
            d = 6;
        if(difficulty == 2)
            d = 8;

        // The handler is created on the UI thread, so each Runnable runs there and is allowed to
        // change views.
        Handler handler = new Handler();
        // Flash i is posted at i*1000 + 1000 ms, so with d = 4 the flashes run at 1, 2, 3 and 4
        // seconds.
        for( int i = 0 ; i < d ; i++) {
            handler.postDelayed(new Runnable() {
                Random r = new Random();
                // The choice, from 1 to 4, is picked when this Runnable is built in the loop, but
                // it is added to ansM only when the Runnable runs.
                int choice = r.nextInt(4) + 1;

                @Override
                public void run() {
                    if (choice == 1) {
                        // The highlight lasts 200 ms, well before the next flash one second later,
                        // and then the saved drawable is put back.
                        button1.setBackgroundColor(getResources().getColor(R.color.indigo1));
                        button1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                button1.setBackground(background1);
                            }
                        }, 200);
                    }
                    if (choice == 2) {
                        button2.setBackgroundColor(getResources().getColor(R.color.indigo1));
                        button2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                button2.setBackground(background2);
                            }
                        }, 200);
                    }
                    if (choice == 3) {
                        button3.setBackgroundColor(getResources().getColor(R.color.indigo1));
                        button3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                button3.setBackground(background3);
                            }
                        }, 200);
                    }
                    if (choice == 4) {
                        button4.setBackgroundColor(getResources().getColor(R.color.indigo1));
                        button4.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                button4.setBackground(background4);
                            }
                        }, 200);
                    }
                    // ansM grows only as flashes happen; check() waits until all d have flashed.
                    ansM+=String.valueOf(choice);
                }
            }, i*1000 + 1000);
        }

        // Taps count as soon as these listeners are set, even while flashes are still playing;
        // check() keeps them only while they form a prefix of what has flashed so far.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansU+="1";
                check();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansU+="2";
                check();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansU+="3";
                check();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ansU+="4";
                check();
            }
        });
    }

    /**
     * Runs after every tap. It succeeds only when all d buttons have flashed and the whole tapped
     * string equals the whole flashed string, e.g. "2413" against "2413". A wrong tap starts the
     * taps over.
     */
    private void check(){
        // The tap that breaks the prefix is cleared along with the earlier taps, so with ansM
        // "2413" the taps "21" leave ansU empty.
        if(!ansM.startsWith(ansU)) ansU = "";
        // The length test rules out an early match: after two flashes, ansM "24" equal to taps
        // "24" is not enough when d is 4.
        if(ansM.length()>=d&&ansU.equals(ansM)){
            stopService(new Intent(AlarmReciever1.this , MyService.class));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            AlarmReciever1.this.finish();
        }
    }
}
