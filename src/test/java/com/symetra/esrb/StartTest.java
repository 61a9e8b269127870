/*
 * Checks the start path: the splash screen passes its launch extras on in a CLEARSPLASH intent,
 * finishes itself, and that intent resolves to a LandingActivity with my_layout visible.
 */
package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheLandingScreenWithItsExtras() throws Exception {
        // No setUp here, so the service and Firebase are booted before the splash is built.
        AppHost.boot();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("topic", "en")).setup().get();

        Intent next = AppHost.awaitStarted(splash);
        assertEquals("com.symetra.esrb.CLEARSPLASH", next.getAction());
        assertEquals("en", next.getStringExtra("topic"));
        // Polls until the splash has called finish, 10 s at most.
        AppHost.waitFor(splash::isFinishing);

        Activity landing = AppHost.follow(next);
        assertTrue(landing instanceof LandingActivity);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.my_layout).getVisibility());
    }
}
