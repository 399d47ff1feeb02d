package com.elbetra.android.btkmsongs;

import android.app.Application;
import android.util.Log;

/**
 * The application. No analytics service can be reached from here, so trackEvent records each
 * event in the log under the tag "MyApplication".
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
