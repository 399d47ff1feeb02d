/*
 * Shows the splash layout for two seconds, then opens MainActivity in its place. The timer is
 * built in onCreate, started in onStart and cancelled in onStop, so leaving early stops the launch
 * and coming back runs the full two seconds again.
 */
package com.elbetra.android.btkmsongs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.elbetra.android.btkmsongs.R;

public class SplashScreenActivity extends BaseActivity{
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Runs for 2000 ms. The 1000 ms tick has no work in onTick.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onFinish() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                // Finishing first removes the splash from the back stack, so back from
                // MainActivity does not return here.
                finish();
                startActivity(intent);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(timer != null){
            timer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(timer != null){
            timer.cancel();
        }
    }
}
