package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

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
        return new String(landing.getAssets().open(name).readAllBytes());
    }

    @Test
    public void drawerInfoPageLoadsItsPageWithTheStyleSheet() throws Exception {
        AboutDetailFragment page = (AboutDetailFragment) open(R.id.nav_content_descriptors);

        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<h2>Content Descriptors</h2>"));
        assertEquals("Content Descriptors", ((TextView) landing.findViewById(R.id.toolbar_title)).getText().toString());

        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "fake://why/do/this");
        String css = Base64.encodeToString(landing.getAssets().open("style.css").readAllBytes(), Base64.NO_WRAP);
        assertTrue(page.webView.getUrl().startsWith("javascript:") && page.webView.getUrl().contains("window.atob('" + css + "')"));
    }

    @Test
    public void termsPrivacyLinkOpensThePrivacyPolicy() throws Exception {
        AboutDetailFragment terms = (AboutDetailFragment) open(R.id.nav_terms_of_service);
        assertEquals("file:///android_asset/terms.html", terms.webView.getUrl());
        assertTrue(asset("terms.html").contains("javascript:JSInterface.showPrivacyPolicy('')"));

        ((AboutDetailFragment.WebAppInterface) shadowOf(terms.webView).getJavascriptInterface("JSInterface"))
                .showPrivacyPolicy("");
        assertTrue(shown() instanceof PrivacyPolicyFragment);
    }

    @Test
    public void privacyPanelsToggleAndTheirLinksOpenThePolicyAndMail() throws Exception {
        View root = open(R.id.nav_privacy_policy).getView();
        View panel = root.findViewById(R.id.pp2Panel);
        assertEquals(View.GONE, panel.getVisibility());
        root.findViewById(R.id.pp2TextView).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        root.findViewById(R.id.pp2TextView).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        root.findViewById(R.id.mailTextView).performClick();
        Intent chooser = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:contact@site-mail.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        root.findViewById(R.id.moreQ2TextView).performClick();
        PrivacyPolicyDetailFragment detail = (PrivacyPolicyDetailFragment) shown();
        AppHost.waitFor(() -> "file:///android_asset/privacy.html#q5".equals(detail.webView.getUrl()));
        assertTrue(asset("privacy.html").contains("id=\"q5\""));

        landing.onBackPressed();
        assertTrue(shown() instanceof PrivacyPolicyFragment);
    }
}
