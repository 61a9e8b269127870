/*
 * Robolectric tests of the landing screen and its navigation: the landing buttons, the tab bar,
 * the web pages and their Back history, the social link, the end-side drawer, and the information,
 * terms and privacy pages. shown() reads the fragment placed in the container after pending work
 * has run. open() chooses a drawer menu item and back() presses Back, so each test can walk
 * between screens and check the toolbar title.
 */
package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        landing = AppHost.landing();
    }

    private Fragment shown() {
        AppHost.waitFor(() -> true);
        return landing.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Fragment open(int item) {
        landing.navigationView.getMenu().performIdentifierAction(item, 0);
        return shown();
    }

    private String asset(String name) throws Exception {
        // Reads a bundled asset as text so tests can check that a page holds the link or anchor
        // they rely on.
        return new String(landing.getAssets().open(name).readAllBytes());
    }

    private void back() {
        landing.onBackPressed();
        AppHost.waitFor(() -> true);
    }

    private String title() {
        return ((TextView) landing.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void ratingsSearchButtonOpensTheHomeTab() {
        // The ratings button opens the home tab with tab1 checked and the landing layout hidden.
        landing.findViewById(R.id.landing_btn1).performClick();

        assertTrue(shown() instanceof HomeFragment);
        assertTrue(((RadioButton) landing.findViewById(R.id.tab1)).isChecked());
        assertEquals(View.GONE, landing.findViewById(R.id.my_layout).getVisibility());
        assertEquals("Ratings Search", title());
    }

    @Test
    public void tabBarSwitchesToTheBlog() {
        landing.findViewById(R.id.landing_btn1).performClick();
        // The fourth tab shows the blog page, titled by refreshTitle() when its view is created.
        landing.findViewById(R.id.tab4).performClick();

        BlogsFragment blog = (BlogsFragment) shown();
        assertEquals("https://www.ratings.example/blog/", blog.webView.getUrl());
        assertEquals("Blog", title());
    }

    @Test
    public void guidePageKeepsItsLinksAndBackWalksToTheLandingThenOut() {
        landing.findViewById(R.id.landing_btn2).performClick();
        BlogsFragment guide = (BlogsFragment) shown();
        assertEquals("https://www.ratings.example/tools-for-parents/family-gaming-guide/", guide.webView.getUrl());
        assertEquals("Family Gaming Guide", title());
        String link = "https://www.ratings.example/tools-for-parents/family-gaming-guide/ages/";
        // shouldOverrideUrlLoading returns true and loads the link in the same WebView, so the
        // link becomes its current URL.
        assertTrue(shadowOf(guide.webView).getWebViewClient().shouldOverrideUrlLoading(guide.webView, link));
        assertEquals(link, guide.webView.getUrl());

        // Robolectric's WebView keeps no history of its own: these are the two pages a real one holds.
        shadowOf(guide.webView).pushEntryToHistory("https://www.ratings.example/tools-for-parents/family-gaming-guide/");
        shadowOf(guide.webView).pushEntryToHistory(link);

        // With two history entries, the first Back calls goBack once and stays on the page, the
        // second shows the landing layout, and the third finishes.
        back();
        assertEquals(1, shadowOf(guide.webView).getGoBackInvocations());
        assertEquals(View.GONE, landing.findViewById(R.id.my_layout).getVisibility());
        back();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.my_layout).getVisibility());
        assertFalse(landing.isFinishing());

        back();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void socialButtonOpensItsPage() {
        ViewGroup column = (ViewGroup) landing.findViewById(R.id.landing_btn1).getParent();
        // The social button is found by position: the third child of the last row in the column
        // holding landing_btn1.
        ViewGroup lastRow = (ViewGroup) column.getChildAt(column.getChildCount() - 1);
        lastRow.getChildAt(2).performClick();

        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/user/ExampleRatings", intent.getDataString());
    }

    @Test
    public void drawerButtonOpensTheDrawerWhoseItemOpensItsScreen() {
        ArrayList<View> found = new ArrayList<View>();
        // The drawer button is found by its "open" description, which EndDrawerToggle shows while
        // the drawer is closed.
        landing.toolbar.findViewsWithText(found, landing.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        DrawerLayout drawer = landing.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the test runs the drawer's slide itself.
        AppHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });

        // Choosing a drawer item opens its page and closes the drawer, which the next loop drives
        // to the end of its slide.
        assertTrue(open(R.id.nav_rating_summaries) instanceof AboutDetailFragment);
        assertEquals("Rating Summaries", title());
        AppHost.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.END);
        });

        back();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.my_layout).getVisibility());
    }

    @Test
    public void drawerInfoPageLoadsItsPageWithTheStyleSheet() throws Exception {
        // The page's HTML is loaded with loadDataWithBaseURL, and the end of the page load injects
        // style.css as a Base64 string decoded by window.atob in a javascript: URL.
        AboutDetailFragment page = (AboutDetailFragment) open(R.id.nav_content_descriptors);

        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<h2>Content Descriptors</h2>"));
        assertEquals("Content Descriptors", title());

        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "fake://why/do/this");
        String css = Base64.encodeToString(landing.getAssets().open("style.css").readAllBytes(), Base64.NO_WRAP);
        assertTrue(page.webView.getUrl().startsWith("javascript:") && page.webView.getUrl().contains("window.atob('" + css + "')"));
    }

    @Test
    public void termsPrivacyLinkOpensThePrivacyPolicy() throws Exception {
        AboutDetailFragment terms = (AboutDetailFragment) open(R.id.nav_terms_of_service);
        assertEquals("file:///android_asset/terms.html", terms.webView.getUrl());
        // The asset's link calls JSInterface.showPrivacyPolicy, so the test calls the registered
        // interface directly in its place.
        assertTrue(asset("terms.html").contains("javascript:JSInterface.showPrivacyPolicy('')"));

        ((AboutDetailFragment.WebAppInterface) shadowOf(terms.webView).getJavascriptInterface("JSInterface"))
                .showPrivacyPolicy("");
        assertTrue(shown() instanceof PrivacyPolicyFragment);
    }

    @Test
    public void privacyPanelsToggleAndTheirLinksOpenThePolicyAndMail() throws Exception {
        View root = open(R.id.nav_privacy_policy).getView();
        // The second panel's title toggles it between hidden and shown.
        View panel = root.findViewById(R.id.pp2Panel);
        assertEquals(View.GONE, panel.getVisibility());
        root.findViewById(R.id.pp2TextView).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        root.findViewById(R.id.pp2TextView).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        root.findViewById(R.id.mailTextView).performClick();
        // The mail link opens a chooser wrapping a mailto intent.
        Intent chooser = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:contact@site-mail.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        root.findViewById(R.id.moreQ2TextView).performClick();
        PrivacyPolicyDetailFragment detail = (PrivacyPolicyDetailFragment) shown();
        // The "more" link opens privacy.html at anchor q5, so the asset must hold that id, and
        // Back returns to the policy list.
        AppHost.waitFor(() -> "file:///android_asset/privacy.html#q5".equals(detail.webView.getUrl()));
        assertTrue(asset("privacy.html").contains("id=\"q5\""));

        landing.onBackPressed();
        assertTrue(shown() instanceof PrivacyPolicyFragment);
    }
}
