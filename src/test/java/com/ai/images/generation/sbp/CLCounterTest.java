/*
 * Robolectric tests of CLCounter's limit, driven only through inc and isCountReached. Elapsed time
 * is simulated by editing the stored window start in the default shared preferences, and a restart
 * by resetCount followed by init.
 */
package com.ai.images.generation.sbp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The free-use counter with Remote Config's defaults: 4 uses an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class CLCounterTest {

    private Context context;

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void use(int times) {
        for (int i = 0; i < times; i++) {
            CLCounter.inc(context);
        }
    }

    /** Moves the stored start of the window back, as if the minutes had passed. */
    private void minutesPass(int minutes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each minute takes 60,000 ms off the stored start, counting from 0 if none is stored, so
        // 30 minutes gives -1,800,000.
        prefs.edit().putLong("sp_key_clt", prefs.getLong("sp_key_clt", 0) - minutes * 60_000L).commit();
    }

    @Test
    public void fifthUseInTheHourReachesTheLimitUntilTheHourHasPassed() {
        use(4);
        assertFalse(CLCounter.isCountReached(context));
        use(1);
        assertTrue(CLCounter.isCountReached(context));

        // Thirty minutes leave the start inside the hour. Another 61 move it 91 minutes back, so
        // the next use is expected to be under the limit again.
        minutesPass(30);
        use(1);
        assertTrue(CLCounter.isCountReached(context));

        minutesPass(61);
        use(1);
        assertFalse(CLCounter.isCountReached(context));
    }

    @Test
    public void countSurvivesANewProcess() {
        use(5);
        // After resetCount alone the limit reads as not reached, and init is then expected to
        // reload the five uses from the preferences.
        CLCounter.resetCount();
        assertFalse(CLCounter.isCountReached(context));

        CLCounter.init(context);
        assertTrue(CLCounter.isCountReached(context));
    }
}
