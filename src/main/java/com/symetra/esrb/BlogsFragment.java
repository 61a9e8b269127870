/*
 * Shows one page in a WebView inside the landing screen. newInstance stores the title and URL in
 * the fragment's arguments, and onCreate reads them back. onCreate also keeps the host activity
 * when it is a LandingActivity. onCreateView then puts the title on that activity, inflates the
 * layout, turns on JavaScript and loads the URL.
 */
package com.symetra.esrb;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page of the landing tabs or of a news notification in a WebView. Links open inside
 * the same view, so Back can step through its history.
 */
public class BlogsFragment extends Fragment {

    private static final String TITLE = "title";
    private static final String URL = "URL";

    private String title, url;

    /**
     * Set only in onCreateView, so it is null until the view exists.
     */
    public WebView webView;
    private LandingActivity mainActivity;

    public static BlogsFragment newInstance(String title, String url) {
        BlogsFragment fragment = new BlogsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        // Kept in the arguments because Android restores them when it recreates the fragment
        // through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    public BlogsFragment() {
        // Required empty public constructor
    }

    public void refreshTitle() {
        // Needs a LandingActivity host, because mainActivity stays null under any other activity.
        mainActivity.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and url stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            url = getArguments().getString(URL);
        }
        if (getActivity() instanceof LandingActivity)
            mainActivity = (LandingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        refreshTitle();

        View rootView = inflater.inflate(R.layout.fragment_about_detail, container, false);
        webView = (WebView) rootView.findViewById(R.id.about_detail_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link stays inside this WebView.
                view.loadUrl(url);
                // Returning true marks the link as handled, so the WebView does not pass it to
                // another app.
                return true;
            }
        });
        webView.loadUrl(url);
        return rootView;
    }
}
