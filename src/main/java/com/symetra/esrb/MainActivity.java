/*
 * Hosts the app's single fragment container, a navigation drawer on the end side and a bottom bar,
 * and runs game rating searches. Drawer choices push info and legal screens onto the fragment back
 * stack. A back-stack listener then resyncs the toolbar title, the checked menu item and the
 * bottom bar with whichever fragment ends up on top. doSearch fetches one page of results off the
 * main thread through ESRBWebService, merges it into the shared games list and hands that list to
 * one of three ResultsFragment fields, which must be set before a search starts. Static helpers
 * show alert dialogs, check connectivity and store string lists as JSON in the default shared
 * preferences.
 */
package com.symetra.esrb;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Timeout in milliseconds (30 s). After this, the watchdog thread in doSearch gives up on a
     * search whose progress dialog is still showing.
     */
    public static final long SEARCH_TIMEOUT = 30 * 1000;

    /**
     * Static, so other classes can log events without holding the activity; it is assigned in
     * onCreate and stays null until the first activity is created.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    static SearchResults imageSearchResults;
    static String imageSearchTerms;
    /**
     * Total hit count reported by the last successful search. Being static, it outlives activity
     * recreation, which is why onCreate resets it to 0.
     */
    static int totalNumberOfResults;
    private DrawerLayout drawer;
    public NavigationView navigationView;

    /**
     * Shared result list that the results adapters read. doSearch appends to it page by page and
     * may end it with a placeholder Game whose moreButton is true.
     */
    public ArrayList<Game> games;
    public boolean isSearching;
    public boolean mostViewed;
    public boolean latestRating;
    /**
     * One-based page number. doSearch sends page - 1 to the web service and clears the list before
     * adding results when page is 1.
     */
    public int page;

    public Toolbar toolbar;
    private View bottomBar;
    private Context context;

    /**
     * Of these flags, the search code here reads only hasExcludeContent, passing its negation to
     * searchWithPlatformPageAndRating.
     */
    public boolean hasExcludePlatform = false;
    public boolean hasExcludeRating = false;
    public boolean hasExcludeContent = false;
    public boolean hasExcludeElement = false;

    /**
     * rating, platform, content and element are sent as they are with every filtered search;
     * mostViewed and latestRating searches ignore them.
     */
    public String rating = "";
    public String platform = "";
    public String content = "";
    public String element = "";
    public String ratingParent = "";
    public String platformParent = "";
    public String contentParent = "";
    public String elementParent = "";

    /**
     * Sent as the query with every search, and written back into HomeFragment's header field
     * whenever Home returns to the top of the back stack.
     */
    public String searchTerms = "";
    /**
     * Targets for search results. doSearch picks mostViewedResultFragment if mostViewed is set,
     * otherwise latestRatingsResultFragment if latestRating is set, otherwise this one. The chosen
     * field must be non-null when doSearch runs.
     */
    public ResultsFragment resultsFragment = null;
    public ResultsFragment mostViewedResultFragment = null;
    public ResultsFragment latestRatingsResultFragment = null;
    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Anonymous listeners and the search task use context and mainActivity to reach this
        // activity rather than their own inner instance.
        this.context = this;
        mainActivity = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        this.games = new ArrayList<>();
        this.page = 1;
        isSearching = false;
        MainActivity.totalNumberOfResults = 0;

        bottomBar = findViewById(R.id.bottomBar);

        drawer = findViewById(R.id.drawer_layout);
        // The drawer sits at Gravity.END, so the toolbar's navigation button is wired by hand
        // below to open and close that side.
        final EndDrawerToggle toggle = new EndDrawerToggle(
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.END))
                    drawer.closeDrawers();
                else
                    drawer.openDrawer(Gravity.END);
            }
        });

        // Every drawer event is forwarded to the toggle so its icon tracks the drawer. Each state
        // change also hides the soft keyboard so it does not stay over the drawer.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                toggle.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                toggle.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                toggle.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                toggle.onDrawerStateChanged(newState);

                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(drawer.getApplicationWindowToken(), 0);
            }
        });
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(this);

        // Returning false leaves every touch to the drawer's normal handling.
        drawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        final View newSearchButton = bottomBar.findViewById(R.id.newSearchButton);
        newSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns Home to its filter state without reloading data; setHomeState has no
                // effect unless HomeFragment is on top.
                setHomeState(HomeFragment.STATE_FILTERS, false);
            }
        });

        // A push or pop does not restore the chrome by itself. After each one, this inspects the
        // fragment now in the container and resets the title, the checked drawer item and the
        // bottom bar to match it.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrivacyPolicyDetailFragment) {
                    ((PrivacyPolicyDetailFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).refreshTitle();
                    mainActivity.navigationView.setCheckedItem(R.id.nav_privacy_policy);
                }
                if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrivacyPolicyFragment) {
                    ((PrivacyPolicyFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).refreshTitle();
                    mainActivity.navigationView.setCheckedItem(R.id.nav_privacy_policy);
                }
                if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutDetailFragment) {
                    ((AboutDetailFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).refreshTitle();
                }
                // Home gets the saved search terms back with the cursor at the end; for example,
                // "mario" sets the selection to 5.
                if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment) {
                    bottomBar.setVisibility(View.GONE);
                    mainActivity.navigationView.setCheckedItem(R.id.nav_home);
                    ((HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).headerSearchText.setText(mainActivity.searchTerms);
                    ((HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).headerSearchText.setSelection(mainActivity.searchTerms.length());
                    ((HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).refreshTitle();
                }
                if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ResultsFragment) {
                    mainActivity.navigationView.setCheckedItem(R.id.nav_home);
                    ((ResultsFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).refreshTitle();
                    // If the results screen had its game detail panel open, reapplying that state
                    // and the title restores it after a pop.
                    if (((ResultsFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).isGameDetailPanelVisible()) {
                        ((ResultsFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).setGameDetailPanelVisible(true);
                        ((ResultsFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).refreshTitle();
                    }
                }
            }
        });

        showHome(true);
    }

    /**
     * The order matters. An open drawer closes first, then the current screen handles Back. Home
     * walks its own states: 0 and 1 leave, 3 goes to 2. State 2 and state 4 return to a previous
     * state of 0 or 1; otherwise 2 goes to 0 with refreshData true and 4 goes to 3. WebView screens step
     * back through their page history before leaving.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (currentFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) currentFragment;
                if (homeFragment.state == HomeFragment.STATE_MOSTVIEWED || homeFragment.state == HomeFragment.STATE_RECENTLYRATED) {
                    super.onBackPressed();
                } else if (homeFragment.state == HomeFragment.STATE_FILTERS) {
                    if (homeFragment.prevState == HomeFragment.STATE_MOSTVIEWED) {
                        setHomeState(HomeFragment.STATE_MOSTVIEWED, false);
                    } else if (homeFragment.prevState == HomeFragment.STATE_RECENTLYRATED) {
                        setHomeState(HomeFragment.STATE_RECENTLYRATED, false);
                    } else {
                        setHomeState(HomeFragment.STATE_MOSTVIEWED, true);
                    }
                } else if (homeFragment.state == HomeFragment.STATE_RATINGINFO) {
                    if (homeFragment.prevState == HomeFragment.STATE_MOSTVIEWED) {
                        setHomeState(HomeFragment.STATE_MOSTVIEWED, false);
                    } else if (homeFragment.prevState == HomeFragment.STATE_RECENTLYRATED) {
                        setHomeState(HomeFragment.STATE_RECENTLYRATED, false);
                    } else {
                        setHomeState(HomeFragment.STATE_SEARCH_RESULT, false);
                    }
                } else if (homeFragment.state == HomeFragment.STATE_SEARCH_RESULT) {
                    setHomeState(HomeFragment.STATE_FILTERS, false);
                }
            } else if (currentFragment instanceof PrivacyPolicyFragment) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    showHome(false);
                }
            } else if (currentFragment instanceof PrivacyPolicyDetailFragment) {
                // A policy detail page first walks back through its WebView history. Only on its
                // first page does Back pop it and restore the list screen's title.
                WebView webView = ((PrivacyPolicyDetailFragment) currentFragment).webView;
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    toolbar.setTitle("PRIVACY POLICY");
                    getFragmentManager().popBackStack();
                }
            } else if (currentFragment instanceof AboutDetailFragment) {
                // About pages likewise step back through their WebView history before the fragment
                // itself is popped.
                WebView webView = ((AboutDetailFragment) currentFragment).webView;
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        showHome(false);
                    }
                }
            } else if (currentFragment instanceof FeedbackFragment) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    showHome(false);
                }
            } else {
                showHome(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each info item hides the bottom bar and pushes an AboutDetailFragment onto the back
        // stack. The fragment is given a title plus either a raw resource or, for the terms, a
        // bundled asset URL, so Back pops it again.
        Resources res = getResources();

        if (id == R.id.nav_home) {
            showHome(false);
        } else if (id == R.id.nav_rating_categories) {
            bottomBar.setVisibility(View.GONE);
            addFragment(AboutDetailFragment.newInstance(res.getString(R.string.rating_categories_screen_title), R.raw.ratingsymbols), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (id == R.id.nav_content_descriptors) {
            bottomBar.setVisibility(View.GONE);
            addFragment(AboutDetailFragment.newInstance(res.getString(R.string.content_descriptors_screen_title), R.raw.contentdescriptors), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (id == R.id.nav_interactive_elements) {
            bottomBar.setVisibility(View.GONE);
            addFragment(AboutDetailFragment.newInstance(res.getString(R.string.interactive_elements_screen_title), R.raw.interactiveelements), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (id == R.id.nav_rating_summaries) {
            bottomBar.setVisibility(View.GONE);
            addFragment(AboutDetailFragment.newInstance(res.getString(R.string.rating_summaries_screen_title), R.raw.ratingsummaries), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (id == R.id.nav_privacy_policy) {
            bottomBar.setVisibility(View.GONE);
            toolbar.setTitle("Privacy Policy");
            addFragment(PrivacyPolicyFragment.newInstance("Privacy Policy"), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (id == R.id.nav_terms_of_service) {
            bottomBar.setVisibility(View.GONE);
            addFragment(AboutDetailFragment.newInstance(res.getString(R.string.tos_screen_title), "file:///android_asset/terms.html"), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // The drawer closes after any choice, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        return true;
    }

    /**
     * Adds the policy screen on top of whatever is showing and records it on the back stack.
     * Unlike addFragment with backStack false, it keeps earlier entries.
     */
    public void showPrivacyPolicy() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, PrivacyPolicyFragment.newInstance("Privacy Policy"));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * With backStack true, the fragment is added over the current one and the step is recorded, so
     * Back pops it. With false, the whole back stack is emptied first and the container content is
     * replaced, so the new fragment becomes the root with nothing to return to.
     */
    void addFragment(Fragment fragment, boolean backStack, int transit) {
        if (!backStack) {
            // clear back stack
            @SuppressWarnings("deprecation")
            FragmentManager fragmentManager = getFragmentManager();
            // An immediate pop with a null name and INCLUSIVE removes every entry before the
            // replace below is committed.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        @SuppressWarnings("deprecation")
        FragmentManager fragmentManager = getFragmentManager();
        @SuppressWarnings("deprecation")
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        if (backStack) {
            fragmentTransaction.add(R.id.fragment_container, fragment);
        } else {
            fragmentTransaction.replace(R.id.fragment_container, fragment);
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        if (backStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    /**
     * One-button alert. The OK listener is empty because AlertDialog already closes itself when
     * the button is pressed.
     */
    public static void showSimpleDialog(Context context, String title, String content) {
        Log.d("ESRBRATING", "Displaying Dialog");

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false if none does or the array
     * is empty.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (NetworkInfo.State.CONNECTED == ni.getState())
                return true;
        }
        return false;
    }

    private boolean canceled;

    /**
     * mostViewed takes precedence over latestRating, both for the web call and for choosing the
     * target fragment. With newSearch the shared list is replaced before the task starts;
     * otherwise the new page is appended to it.
     */
    public void doSearch(final boolean newSearch, final boolean mostViewed, final boolean latestRating) {
        canceled = false;
        this.mostViewed = mostViewed;
        this.latestRating = latestRating;
        if (newSearch)
            games = new ArrayList<>();

        final Resources res = getResources();

        // The connectivity check comes before the progress dialog is shown, so going offline
        // leaves no dialog or task behind.
        if (!isConnected(this)) {
            MainActivity.showSimpleDialog(this, res.getString(R.string.no_network_title), res.getString(R.string.no_network));
            isSearching = false;
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(res.getString(R.string.search_message));
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so isShowing stays a reliable signal for the watchdog
        // that results have not arrived yet.
        dialog.setCancelable(false);
        dialog.show();

        final AsyncTask<String, Void, SearchResults> task =
                new AsyncTask<String, Void, SearchResults>() {
                    @Override
                    protected SearchResults doInBackground(String... params) {
                        SearchResults results = null;

                        try {
                            Log.d("ESRBRATING", "Content parameter: " + content);
                            // The service counts pages from zero: page 1 sends "0" and page 3
                            // sends "2".
                            String pageString = String.format("%d", page - 1);
                            if (mostViewed || latestRating) {
                                if (mostViewed)
                                    results = ESRBWebService.searchMostViewed(pageString);
                                else if (latestRating)
                                    results = ESRBWebService.searchLatestRatings(pageString);
                            } else {
                                // params[0] is the searchTerms value passed to execute below.
                                results = ESRBWebService.searchWithPlatformPageAndRating(context, params[0], platform, pageString, rating, content, element, !hasExcludeContent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception becomes result code -1 with zero results, which
                            // onPostExecute reports as no games found.
                            results = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);
                        }

                        return results;
                    }

                    @Override
                    protected void onPostExecute(SearchResults results) {
                        // The dialog is dismissed before any branch, so it never stays up. This
                        // also makes the watchdog's isShowing check fail, so it does nothing.
                        dialog.dismiss();

                        if (canceled) {
                            canceled = false;
                            isSearching = false;
                            return;
                        }

                        ArrayList<Game> games = MainActivity.this.games;
                        int total = results.getNumberOfResults();
                        isSearching = false;

                        // Example with total 45 and 20 games per page. Page 1 gives 20 games plus
                        // a more placeholder (21 items). Page 2 drops the placeholder and adds 20,
                        // giving 40 plus a placeholder. Page 3 drops it and adds 5, reaching 45 =
                        // total, so no placeholder is added.
                        if (total > 0) {
                            if (1 == page) {
                                games.clear();
                            }
                            // Only the trailing placeholder is removed, so the list stays games
                            // followed by at most one more item.
                            if (MainActivity.this.games.size() > 0 && MainActivity.this.games.get(MainActivity.this.games.size() - 1).moreButton) {
                                games.remove(MainActivity.this.games.size() - 1);
                            }

                            games.addAll(results.getGames());

                            if (games.size() != total) {
                                Game moreGame = new Game();
                                moreGame.moreButton = true;
                                games.add(moreGame);
                            }

                            Log.d("ESRBRATING", "Retrieved " + results.getGames().size() + " games");
                            Log.d("ESRBRATING", results.getGames().toString());
                            Log.d("ESRBRATING", "Setting last page to '" + page + "'");

                            MainActivity.totalNumberOfResults = total;
                        } else if (results.getResultCode() == SearchResults.RETURN_HTTP_ERROR || results.getResultCode() == SearchResults.RETURN_NOT_OK) {
                            MainActivity.showSimpleDialog(context, "No Games Found", "No games were found for the search");
                            return;
                        }

                        ResultsFragment fragment = resultsFragment;
                        if (mostViewed) fragment = mostViewedResultFragment;
                        else if (latestRating) fragment = latestRatingsResultFragment;
                        // A new search binds the adapter to the list. Later pages only notify,
                        // because the adapter already holds that same list object.
                        if (newSearch) {
                            fragment.setAdapter(MainActivity.this.games);
                        } else {
                            fragment.gameAdapter.notifyDataSetChanged();
                        }

                        fragment.refreshScreens();

                        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                        if (currentFragment instanceof HomeFragment) {
                            ((HomeFragment) currentFragment).refreshSearchInfoText();
                        }
                    }
                };

        // Setting an empty SimpleAdapter right away clears the visible list while the first page
        // loads.
        if (newSearch) {
            final String[] from = new String[]{"title", "platforms"};
            final int[] to = new int[]{R.id.title, R.id.platform};
            ResultsFragment fragment = resultsFragment;
            if (mostViewed) fragment = mostViewedResultFragment;
            else if (latestRating) fragment = latestRatingsResultFragment;

            fragment.setListAdapter(new SimpleAdapter(this, new ArrayList<Map<String, ?>>(), R.layout.game_row, from, to));
        }

        task.execute(searchTerms);

        // The Handler is created on the thread calling doSearch, normally the UI thread, so the
        // timeout dialog posted to it is shown there.
        final Handler handler = new Handler();

        // Cancel the search if it is still running after the timeout
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(SEARCH_TIMEOUT);

                    if (dialog.isShowing()) {
                        task.cancel(true);
                        isSearching = false;
                        dialog.dismiss();
                        handler.post(new Runnable() {
                            public void run() {
                                MainActivity.showSimpleDialog(context, "No Connectivity", "Your device could not establish a data connection. Please try again.");
                            }
                        });
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    public void setBottomBarState(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards only when HomeFragment is in the container; in any other case the call has no
     * effect.
     */
    public void setHomeState(int state, boolean refreshData) {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).setHomeState(state, refreshData);
        }
    }

    void showHome(boolean deletePrevFragment) {
    }

    /**
     * Stores the list as one JSON array string, for example ["a","b"]. An empty list stores null,
     * which removes the key, so getStringArrayPref returns an empty list either way. commit writes
     * synchronously.
     */
    public static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    /**
     * A missing key or unparsable JSON yields an empty list. optString turns non-string entries
     * into their string form.
     */
    public static ArrayList<String> getStringArrayPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);
        ArrayList<String> values = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    values.add(a.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Masks screenLayout down to its size bits; only the large and xlarge sizes count as a tablet.
     */
    public boolean isTabletDevice() {
        int screenLayoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) || (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
}
