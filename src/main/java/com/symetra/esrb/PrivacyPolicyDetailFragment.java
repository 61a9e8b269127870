/*
 * Shows a page of the privacy policy in a WebView, scrolled to a named anchor. newInstance packs
 * the URL and anchor into the arguments, and onCreate reads them back. onCreateView builds the
 * WebView and loads url#anchor a short moment later. MyWebViewClient keeps each link inside the
 * same WebView, except mailto: links, which it turns into a send-email intent.
 */
package com.symetra.esrb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class PrivacyPolicyDetailFragment extends Fragment {

    View rootView;

    /**
     * Sets the host's title only when the host is a LandingActivity; any other host is left
     * unchanged.
     */
    public void refreshTitle() {

        if (getActivity() instanceof LandingActivity) {
            LandingActivity mainActivity = ((LandingActivity) getActivity());
            mainActivity.setTitle("Privacy Policy");
        }
    }

    // the fragment initialization parameters
    public static final String URL = "URL";
    public static final String ANCHOR = "ANCHOR";

    private String url;
    /**
     * Stays empty unless onCreate finds an arguments bundle.
     */
    private String anchor = "";

    public WebView webView;

    public static PrivacyPolicyDetailFragment newInstance(String url, String anchor) {
        PrivacyPolicyDetailFragment fragment = new PrivacyPolicyDetailFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(ANCHOR, anchor);
        fragment.setArguments(args);
        return fragment;
    }
    public PrivacyPolicyDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(URL);
            anchor = getArguments().getString(ANCHOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about_detail, container, false);

        webView = (WebView)rootView.findViewById(R.id.about_detail_webview);
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.getSettings().setJavaScriptEnabled(true);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                webView.loadUrl(url + "#" + anchor);
            }
        }, 100);

        return rootView;
    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * Held weakly so the client does not keep the activity alive; once the activity is
         * collected, mailto: links do nothing.
         */
        private final WeakReference<Activity> mActivityRef;

        public MyWebViewClient(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {

            // Check to see if we have an email link
            if (url.startsWith("mailto:")) {

                final Activity activity = mActivityRef.get();
                if (activity != null) {

                    final MailTo mt = MailTo.parse(url);
                    // MailTo splits the link into to, subject, body and cc, which become the
                    // intent's extras.
                    final Intent i = newEmailIntent(PrivacyPolicyDetailFragment.this.getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);
                    // Reloads the page after handing the email off to another app.
                    webview.reload();
                }
            }
            else {
                // Loads every other link in this same WebView instead of an external browser.
                webview.loadUrl(url);
            }
            // Returns true in both branches, so the WebView never loads a clicked URL on its own.
            return true;
        }

        private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // A missing cc leaves EXTRA_CC null rather than an array holding null.
            intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
            intent.setType("message/rfc822");
            return intent;
        }
    }
}
