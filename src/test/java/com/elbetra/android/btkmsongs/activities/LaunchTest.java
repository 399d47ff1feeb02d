/*
 * Checks that the application object is a MyApplication and that the splash screen starts the main
 * screen and finishes only when two seconds have passed.
 */
package com.elbetra.android.btkmsongs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void splashOpensMainScreenAfterTwoSeconds() {
        assertTrue(app instanceof MyApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // At 1900 ms of looper time nothing has started and the splash screen is still open. The
        // next 100 ms crosses the 2000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
