/*
 * Shows a titled page in a WebView. The page is either HTML read from a raw resource picked by an
 * int id or a remote URL, set through one of the two factory methods. onCreate reads the arguments
 * and the host activity, and onCreateView sets up the WebView and starts the load. The nested
 * client then hides the view when each page starts, injects a bundled stylesheet and sets the
 * activity title when it finishes, and shows the view again about 100 ms later. mailto links
 * become an email send intent, every other link loads in the same view, and page script can call
 * the activity through the interface registered as "JSInterface".
 */
package com.symetra.esrb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AboutDetailFragment extends Fragment {

    /**
     * Bundle keys for the factory arguments. Each factory method sets TITLE plus only one of FIELD
     * and URL.
     */
    public static final String TITLE = "title";
    public static final String FIELD = "field";
    public static final String URL = "URL";

    private String title, url;
    /**
     * -1 means no resource, and getHTML returns the error string for it. A URL-built fragment has
     * no FIELD key, so onCreate stores 0 here, but the URL path never reads it.
     */
    private int field = -1;

    /**
     * Read by MyWebViewClient, which hides and shows it around each page load.
     */
    public WebView webView;
    private View rootView;
    /**
     * Set in onCreate only when the host is a LandingActivity. It is used for titles, asset
     * access, thread hops and the privacy-policy callback.
     */
    private LandingActivity mainActivity;

    /**
     * Leaves URL unset, so onCreateView loads the raw resource with id field.
     */
    public static AboutDetailFragment newInstance(String title, int field) {
        AboutDetailFragment fragment = new AboutDetailFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putInt(FIELD, field);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves FIELD unset, so onCreateView loads this URL and getHTML is never called.
     */
    public static AboutDetailFragment newInstance(String title, String url) {
        AboutDetailFragment fragment = new AboutDetailFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public AboutDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the activity title, then checks the drawer item whose screen-title string equals title.
     * The comparison is done after uppercasing both sides, so a title that differs from the string
     * only in case still selects the item. It needs onCreate to have set title and mainActivity
     * first.
     */
    public void refreshTitle()
    {
        mainActivity.setTitle(title);
        String ratingC = getResources().getString(R.string.rating_categories_screen_title).toUpperCase();
        if(ratingC.equals(title.toUpperCase()))
            mainActivity.navigationView.setCheckedItem(R.id.nav_rating_categories);
        else if (getResources().getString(R.string.content_descriptors_screen_title).toUpperCase().equals(title.toUpperCase()))
            mainActivity.navigationView.setCheckedItem(R.id.nav_content_descriptors);
        if (getResources().getString(R.string.interactive_elements_screen_title).toUpperCase().equals(title.toUpperCase()))
            mainActivity.navigationView.setCheckedItem(R.id.nav_interactive_elements);
        if (getResources().getString(R.string.rating_summaries_screen_title).toUpperCase().equals(title.toUpperCase()))
            mainActivity.navigationView.setCheckedItem(R.id.nav_rating_summaries);
        if (getResources().getString(R.string.tos_screen_title).toUpperCase().equals(title.toUpperCase()))
            mainActivity.navigationView.setCheckedItem(R.id.nav_terms_of_service);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            field = getArguments().getInt(FIELD);
            url = getArguments().getString(URL);
        }
        // Without this cast succeeding, mainActivity stays null.
        if(getActivity() instanceof LandingActivity)
            mainActivity = (LandingActivity) getActivity();
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the asset style.css whole and adds it to the loaded page's head as a style element.
     * The text is Base64-encoded so that quotes and line breaks in the CSS cannot break the
     * JavaScript string literal. NO_WRAP keeps the encoding on one line, and atob decodes it in
     * the page. On any exception the trace is printed and the page stays unstyled.
     */
    private void injectCSS() {
        try {
            InputStream inputStream = mainActivity.getAssets().open("style.css");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            // A javascript: URL runs the script inside the current document instead of navigating
            // away.
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // Let the browser Base64-decode the stylesheet
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        ((Toolbar)getActivity().getWindow().getDecorView().findViewById(R.id.toolbar)).setTitle(title);
        // Closes the soft keyboard tied to the header search field, only when that field exists in
        // the window.
        if(getActivity().getWindow().getDecorView().findViewById(R.id.headerSerchText)!=null)
        {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getDecorView().findViewById(R.id.headerSerchText).getWindowToken(), 0);
        }
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about_detail, container, false);
            webView = (WebView) rootView.findViewById(R.id.about_detail_webview);

        // Needed both for the script injectCSS runs and for page calls into JSInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        // A URL takes precedence over a resource id.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            String html = getHTML(field);
            // The resource text, or the error string, is loaded as HTML data decoded as UTF-8.
            webView.loadDataWithBaseURL("fake://why/do/this", html, "text/html", "utf-8", null);
        }
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSInterface");
        return rootView;
    }

    /**
     * Returns the error string for -1 or when opening or reading the resource throws. Otherwise it
     * returns the whole raw resource as text, built with new String, which uses the platform
     * default charset.
     */
    private String getHTML(int field) {
        String html = getResources().getString(R.string.about_detail_screen_error);
        if (-1 == field) {
            return html;
        }
        byte[] buffer;
        try {
            InputStream inputStream = getResources().openRawResource(field);
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            html = new String(buffer);
        } catch (Exception e) {
            return html;
        }
        return html;
    }

    public class MyWebViewClient extends WebViewClient {
        /**
         * Weak reference, so the client does not by itself keep the activity alive.
         */
        private final WeakReference<Activity> mActivityRef;

        public MyWebViewClient(final Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A mailto link is parsed into to, subject, body and cc, and an email send intent is
            // started. The page is then reloaded. If the activity is gone, nothing is loaded.
            // Returning true in every case means the WebView never handles the link on its own;
            // non-mailto links are loaded again by the explicit loadUrl.
            if (url.startsWith("mailto:")) {
                final Activity activity = mActivityRef.get();
                if (activity != null) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(AboutDetailFragment.this.getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);
                    view.reload();
                    return true;
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * The message/rfc822 type limits the send targets to apps that accept email. A null cc
         * yields a null EXTRA_CC instead of an array holding null.
         */
        private Intent newEmailIntent(Context context,String to, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
            intent.setType("message/rfc822");

            return intent;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden so the page is not seen before injectCSS styles it; onPageFinished shows it
            // again.
            webView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectCSS();
            // When a starting URL was given and the finished page is a different one, the title is
            // chosen by the starting URL's prefix, not the finished page's. A start under one of
            // the three checked path prefixes gives a fixed name, and any other start uses the
            // page's own title. When the finished page is the starting URL, or no URL was given,
            // the fragment's title is used.
            if (AboutDetailFragment.this.url != null && !AboutDetailFragment.this.url.equals(url))
                if (AboutDetailFragment.this.url.startsWith("https://www.esrb.org/tools-for-parents/family-gaming-guide/")) {
                    mainActivity.setTitle("Family Gaming Guide");
                } else if (AboutDetailFragment.this.url.startsWith("https://www.esrb.org/tools-for-parents/parental-controls/")) {
                    mainActivity.setTitle("Parental Controls");
                } else if (AboutDetailFragment.this.url.startsWith("https://www.esrb.org/blog/")) {
                    mainActivity.setTitle("Blog");
                } else
                    mainActivity.setTitle(view.getTitle());
            else
                mainActivity.setTitle(AboutDetailFragment.this.title);
            // Passes the fragment's starting URL, not the finished page's URL, to the superclass.
            super.onPageFinished(view, AboutDetailFragment.this.url);

            // Show the page again after a short delay, once the CSS has been applied
            new Thread() {
                public void run() {
                    try{
                        // Waits on a background thread so the UI thread is not blocked. If the
                        // sleep is interrupted, finally still shows the view.
                        Thread.sleep(100);
                    }
                    catch (Exception e)
                    {}
                    finally{
                        // View changes must run on the UI thread, so the visibility change is
                        // posted there.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

            }.start();

        }
    }

    /**
     * This class lets the page's javascript call back into the app.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Page script reaches this as JSInterface.showPrivacyPolicy(...). Only methods with this
         * annotation are exposed to script. The argument is ignored.
         */
        @JavascriptInterface
        public void showPrivacyPolicy(String toastText) {
            mainActivity.showPrivacyPolicy();
        }
    }

}
