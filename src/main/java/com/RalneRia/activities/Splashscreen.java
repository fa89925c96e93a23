package com.RalneRia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.RalneRia.R;
import com.RalneRia.permissions.AllowPermission;
import com.RalneRia.utils.CommonParam;

public class Splashscreen extends AppCompatActivity {
    private boolean isInActivity;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        handleSplashThread();
    }

    /**
     * Opens AllowPermission with a STATUS extra of "500" and closes the splash.
     */
    public void openPermissionScreen() {
        Intent intent = new Intent(this, AllowPermission.class);
        intent.putExtra(CommonParam.STATUS, "500");
        startActivity(intent);
        finish();
    }

    /**
     * Waits 2000 ms off the UI thread, then moves on only if the splash is still between onStart
     * and onStop. A splash sent to the background launches nothing, and waits again once it is
     * back.
     */
    private void handleSplashThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    if (!isInActivity) {
                        return;
                    } else {
                        openPermissionScreen();
                        finish();
                    }
                } catch (InterruptedException e) {

                }
            }
        });
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInActivity = true;
        if (!thread.isAlive()) {
            handleSplashThread();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInActivity = false;
    }
}
