/*
 * Full-screen splash that waits about 1.2 seconds, then asks ConfigUtils.firstTimeCheck which
 * screen to open and finishes itself once that screen is started.
 */
package com.music.free.musify.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.music.free.musify.R;
import com.music.free.musify.models.Config;
import com.music.free.musify.utils.ConfigUtils;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        startCountdown();
    }

    public void startCountdown() {
        // Runs 1200 ms in total with a 1000 ms tick interval. onTick is empty, so only onFinish
        // does anything.
        new CountDownTimer(1200, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Routing waits for this check's callback. A result other than SHAKAL or USER
                // launches nothing and leaves the splash open.
                ConfigUtils.firstTimeCheck(SplashActivity.this, new ConfigUtils.OnCheckFinishedListener() {
                    @Override
                    public void onSuccess(int result) {
                        // SHAKAL opens the SoundCloud screen, USER the main screen
                        if (result == Config.SHAKAL) {
                            Intent intent = new Intent(SplashActivity.this, SoundCloudActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (result == Config.USER) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Only the USER path calls updateConfig, and it does so after
                            // MainActivity has been started.
                            ConfigUtils.updateConfig(SplashActivity.this);
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
