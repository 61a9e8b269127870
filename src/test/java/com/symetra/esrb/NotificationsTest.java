/*
 * Robolectric tests that drive LandingActivity through its notification paths. They cover the
 * settings switches and the topic flags they persist in the "settings" preferences, the
 * notification permission request and its grant, a startup prompt that fires after a delay, and
 * pages opened from incoming push messages. Every test starts from AppHost.landing(), which boots
 * the local ratings service and Firebase, then opens LandingActivity through the CLEARSPLASH
 * intent. The shared helpers read the saved flags, open the settings screen and answer a pending
 * permission request.
 */
package com.symetra.esrb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Index i here is position i in every expected boolean array, so {false, true, false, false,
     * false} means only "mvg" is on.
     */
    private static final String[] TOPICS = {"wpnk", "mvg", "rrg", "en", "tpu"};
    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        landing = AppHost.landing();
    }

    /**
     * A key that was never written reads as false, so before any switch is touched this returns
     * all false.
     */
    private boolean[] saved() {
        SharedPreferences settings = landing.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean[] saved = new boolean[TOPICS.length];
        for (int i = 0; i < TOPICS.length; i++) {
            saved[i] = settings.getBoolean(TOPICS[i], false);
        }
        return saved;
    }

    /**
     * Fires the settings menu item as a tap would, then flushes the main looper so the fragment
     * commit runs before the switch is looked up in its rootView.
     */
    private Switch openSettings(int id) {
        landing.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The condition is checked only after one 20 ms idle of the main looper, so a constant
        // true just drains pending main-thread work once.
        AppHost.waitFor(() -> true);
        return ((SettingsFragment) landing.getFragmentManager().findFragmentById(R.id.fragment_container)).rootView.findViewById(id);
    }

    /**
     * Must follow a permission request by the activity: if none was made, request is null and
     * reading its requestCode throws. It checks for request code 1234 with POST_NOTIFICATIONS
     * alone, marks the permission granted and delivers the callback the system would send.
     */
    private void grant() {
        ShadowActivity.PermissionsRequest request = shadowOf(landing).getLastRequestedPermission();
        assertEquals(1234, request.requestCode);
        assertArrayEquals(NOTIFICATIONS, request.requestedPermissions);
        // Granted before the callback, so the permission state agrees with the PERMISSION_GRANTED
        // result passed next.
        shadowOf(landing.getApplication()).grantPermissions(NOTIFICATIONS);
        landing.onRequestPermissionsResult(1234, NOTIFICATIONS, new int[] {PackageManager.PERMISSION_GRANTED});
        AppHost.waitFor(() -> true);
    }

    /**
     * Trace: clicking switch3 sets only index 1 and leaves "all" off. Clicking "all" sets every
     * topic on. Turning switch5 off clears "all" again. Then "all" is clicked twice: on, then off
     * with every topic.
     */
    @Test
    public void topicSwitchesSaveTheirTopicsAndTheAllSwitchFollows() {
        Switch all = openSettings(R.id.switch1);
        View root = (View) all.getParent();

        root.findViewById(R.id.switch3).performClick();
        assertArrayEquals(new boolean[] {false, true, false, false, false}, saved());
        assertFalse(all.isChecked());

        all.performClick();
        assertArrayEquals(new boolean[] {true, true, true, true, true}, saved());
        assertTrue(all.isChecked());

        root.findViewById(R.id.switch5).performClick();
        assertFalse(all.isChecked());
        // The first click turns every topic back on, because switch5 had left "all" unchecked; the
        // second click turns every topic off.
        all.performClick();
        all.performClick();
        assertArrayEquals(new boolean[] {false, false, false, false, false}, saved());
    }

    @Test
    public void grantingTheSettingsPermissionSubscribesEveryTopic() {
        Switch all = openSettings(R.id.switch1);
        grant();

        assertEquals("Permission granted now you can receive messages", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new boolean[] {true, true, true, true, true}, saved());
        assertTrue(all.isChecked());
    }

    /**
     * Fake time advances only while the looper idles: 4900 ms is still short of the prompt, and
     * 200 ms more (5100 in total) passes the 5 s mark.
     */
    @Test
    public void startUpPromptAsksForNotificationsAfterFiveSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(landing).getLastRequestedPermission());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        grant();
        assertEquals("Permission granted now you can receive messages", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsNotificationOpensItsPageOverTheLanding() throws Exception {
        // The gcm.n. keys are those RemoteMessage reads its notification part from, while topic
        // and url travel as plain data.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "News");
        message.putString("gcm.n.body", "A new post");
        message.putString("topic", "en");
        message.putString("url", "https://news.example/post");
        // The service is created through Robolectric and onMessageReceived is called directly, so
        // no Firebase delivery takes place.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        Notification notification = shadowOf(landing.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        // follow resolves the pending intent's saved intent through the manifest and starts the
        // activity it names, as tapping the notification would.
        LandingActivity opened = (LandingActivity) AppHost.follow(shadowOf(notification.contentIntent).getSavedIntent());
        AppHost.waitFor(() -> true);

        BlogsFragment page = (BlogsFragment) opened.getFragmentManager().findFragmentById(R.id.fragmentHolder);
        assertEquals("https://news.example/post", page.webView.getUrl());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.fragmentHolder).getVisibility());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.close_button).getVisibility());

        // The close button hides fragmentHolder and brings back my_layout underneath.
        opened.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, opened.findViewById(R.id.fragmentHolder).getVisibility());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.my_layout).getVisibility());
    }

    @Test
    public void ratingNotificationOpensThatGamesDetails() throws Exception {
        // The splash gets the same extras a tapped rating notification carries.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("topic", "mvg").putExtra("url", "https://host.example/ratings/40100/Moonfall")).setup().get();
        LandingActivity opened = (LandingActivity) AppHost.follow(AppHost.awaitStarted(splash));

        // The detail fragment may appear only after several looper turns, so this polls, for 10 s
        // at most, until its view exists and its title reads "Moonfall".
        AppHost.waitFor(() -> opened.mostViewedResultFragment != null && opened.mostViewedResultFragment.getView() != null
                && "Moonfall".equals(((TextView) opened.mostViewedResultFragment.getView().findViewById(R.id.detail_title)).getText().toString()));
        // The home fragment stays in the main container while the details show.
        assertTrue(opened.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        assertEquals(View.VISIBLE, opened.mostViewedResultFragment.getView().findViewById(R.id.game_detail_view).getVisibility());
    }
}
