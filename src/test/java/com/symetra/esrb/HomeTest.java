/*
 * Robolectric tests of the home tab: the most viewed list and its paging, the latest ratings tab,
 * filtered and empty searches, the suggestion filter, the game detail with its logging and
 * sharing, Back across the home states, and the timeout and offline dialogs. openHome() starts
 * from the landing button and waits for the first page, and tap() clicks a row through its adapter
 * view. filterList() and search() drive the filter pager and the search field. Assertions read the
 * JSON bodies the fake service received and the events it logged.
 */
package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppHost;
import stubs.RatingsService;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private LandingActivity landing;
    private RatingsService service;

    @Before
    public void setUp() throws Exception {
        landing = AppHost.landing();
        service = RatingsService.start();
    }

    private HomeFragment openHome() {
        landing.findViewById(R.id.landing_btn1).performClick();
        // Waits until the most viewed fragment exists and holds games, because the first page
        // arrives asynchronously.
        AppHost.waitFor(() -> landing.mostViewedResultFragment != null && !landing.mostViewedResultFragment.games.isEmpty());
        return (HomeFragment) landing.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<String> titles(ResultsFragment results) {
        List<String> titles = new ArrayList<String>();
        for (Game game : results.games) {
            // The paging row is reported as "more" so that tests can check where it sits.
            titles.add(game.moreButton ? "more" : game.get("title"));
        }
        return titles;
    }

    private static void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Gives the click a real row view and item id from the adapter, as a touch would.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        AppHost.waitFor(() -> true);
    }

    /** The filter list of that pager page, found by its header row. */
    private static ListView filterList(HomeFragment home, int page, String header) {
        // The page's list is found among the pager's children by the header text of its first row,
        // not by child index, and the search repeats until that page has been laid out.
        ViewPager pager = home.filtersFragment.pager;
        pager.setCurrentItem(page, false);
        // A one-element array lets the lambda hand back the list, since a lambda can only capture
        // effectively final locals.
        ListView[] found = new ListView[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = pager.getChildAt(i).findViewById(R.id.optionsIncludeListView);
                View row = list.getAdapter().getView(0, null, list);
                if (header.equals(((TextView) row.findViewById(R.id.itemCheckBox)).getText().toString())) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void arrow() {
        ArrayList<View> found = new ArrayList<View>();
        // Finds the toolbar's navigation button by its content description and clicks it.
        landing.toolbar.findViewsWithText(found, landing.toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHost.waitFor(() -> true);
    }

    private JSONObject lastSearch() {
        return service.searches.get(service.searches.size() - 1);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the keyword and searches; returns the results' view once the answer is shown. */
    private View search(HomeFragment home, String keyword) {
        int sent = service.searches.size();
        home.headerSearchText.setText(keyword);
        landing.findViewById(R.id.searchButton).performClick();
        // The answer is shown once the results take the activity's new list.
        AppHost.waitFor(() -> service.searches.size() > sent && landing.resultsFragment.games == landing.games);
        return landing.resultsFragment.getView();
    }

    @Test
    public void mostViewedShowsPageOneAndMoreAppendsPageTwo() throws Exception {
        openHome();
        ResultsFragment mostViewed = landing.mostViewedResultFragment;
        assertEquals(1, lastSearch().getInt("searchType"));
        // Page one gives 11 rows: ten games at 0 to 9 and the "more" row at 10.
        assertEquals(11, mostViewed.games.size());
        assertEquals("Neon Courier", titles(mostViewed).get(0));
        assertEquals("more", titles(mostViewed).get(10));

        // Tapping "more" asks for pageNumber 1 and appends: 21 rows, with the first title
        // unchanged, a game now at 10 and "more" moved to 20.
        tap(mostViewed.getListView(), 10);
        AppHost.waitFor(() -> mostViewed.games.size() == 21);
        assertEquals(1, lastSearch().getInt("pageNumber"));
        assertEquals("Neon Courier", titles(mostViewed).get(0));
        assertEquals("Comet Patrol", titles(mostViewed).get(10));

        // A page that fails tells so, and "more" loads it once the service is back.
        service.down = true;
        try {
            tap(mostViewed.getListView(), 20);
            AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "No Games Found".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } finally {
            service.down = false;
        }
        int sent = service.searches.size();
        // After the failed page, "more" is still at 20, and a second tap fetches pageNumber 2 and
        // grows the list to 30 rows.
        tap(mostViewed.getListView(), 20);
        AppHost.waitFor(() -> service.searches.size() > sent && mostViewed.games.size() == 30);
        assertEquals(2, lastSearch().getInt("pageNumber"));
    }

    @Test
    public void eachSuggestionPassKeepsItsOwnMatches() throws Exception {
        Filter filter = new AutoCompleteAdapter<String>(landing, Arrays.asList("quest", "racer")).getFilter();
        // performFiltering is protected, so it is called by reflection; "values" is read from the
        // returned FilterResults.
        Method pass = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        pass.setAccessible(true);
        Object first = pass.invoke(filter, "q");
        pass.invoke(filter, "r");
        // The first pass's results must still hold only "quest" after the second pass, so every
        // pass needs its own result object.
        assertEquals(Arrays.asList("quest"), first.getClass().getField("values").get(first));
    }

    @Test
    public void secondTabShowsTheLatestRatings() throws Exception {
        HomeFragment home = openHome();
        // Child 1 of the radio group is the latest ratings tab, which sends searchType 2 instead
        // of 1.
        home.advancedRadioGroup.getChildAt(1).performClick();

        AppHost.waitFor(() -> !landing.latestRatingsResultFragment.games.isEmpty());
        assertEquals(2, lastSearch().getInt("searchType"));
        assertEquals(HomeFragment.STATE_RECENTLYRATED, home.state);
        assertEquals(Arrays.asList("Sky Lanterns", "Paper Kites"), titles(landing.latestRatingsResultFragment).subList(0, 2));
    }

    @Test
    public void filteredSearchListsOnlyMatchingTitlesAndBecomesASuggestion() throws Exception {
        HomeFragment home = openHome();
        // Tapping the search field switches to the filters state and shows the filter panel.
        home.headerSearchText.performClick();
        assertEquals(HomeFragment.STATE_FILTERS, home.state);
        assertEquals(View.VISIBLE, home.filtersHolder.getVisibility());

        ListView platforms = filterList(home, 0, "All Platforms");
        // Header row first and then one row: the JSON platforms list and the info line prove that
        // only PC stays chosen, and likewise only Teen for ratings.
        tap(platforms, 0);
        tap(platforms, 10);
        ListView ratings = filterList(home, 1, "All Rating Categories");
        tap(ratings, 0);
        tap(ratings, 3);

        View results = search(home, "quest");
        assertEquals(Arrays.asList("Night Market Quest"), titles(landing.resultsFragment));
        assertEquals("[\"PC\"]", lastSearch().getJSONArray("platforms").toString());
        assertEquals("Your search returned 1 rating(s)", text(home.getView(), R.id.searchResultInfoTextView));
        assertTrue(text(landing.getWindow().getDecorView(), R.id.bottomInfoTextView).contains("Platforms: PC Rating: Teen"));
        assertEquals(View.GONE, results.findViewById(R.id.searchScreenEmptyLayout).getVisibility());

        ListAdapter suggestions = home.headerSearchText.getAdapter();
        // The keyword just searched becomes the last suggestion.
        assertEquals("quest", suggestions.getItem(suggestions.getCount() - 1));

        landing.findViewById(R.id.newSearchButton).performClick();
        assertEquals(HomeFragment.STATE_FILTERS, home.state);
    }

    @Test
    public void uncheckedContentAndElementsAreLeftOut() throws Exception {
        HomeFragment home = openHome();
        home.headerSearchText.performClick();
        // Tapping row 1 under each header leaves those entries out: the descriptors sent keep Mild
        // Violence but not Crude Humor, and the elements list keeps a single code.
        tap(filterList(home, 2, "All Content"), 1);
        tap(filterList(home, 3, "All Interactive Elements"), 1);

        search(home, "quest");
        assertEquals(Arrays.asList("Meadow Quest Kids", "Quest of the Quiet Woods"), titles(landing.resultsFragment));
        String descriptors = lastSearch().getJSONArray("descriptors").toString();
        assertTrue(descriptors.contains("\"Mild Violence\"") && !descriptors.contains("Crude Humor"));
        assertEquals("[\"UIN\"]", lastSearch().getJSONArray("interactiveElements").toString());
    }

    @Test
    public void searchWithoutMatchesShowsTheCriteria() {
        HomeFragment home = openHome();
        home.headerSearchText.performClick();
        View results = search(home, "zzz");

        // An empty answer shows the criteria instead of rows, with "All" standing for no platform
        // filter.
        AppHost.waitFor(() -> results.findViewById(R.id.searchScreenEmptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("Title: zzz", text(results, R.id.searchScreenEmptTextView1));
        assertEquals("Platforms: All", text(results, R.id.searchScreenEmptTextView2));

        results.findViewById(R.id.newEmptySearch).performClick();
        assertEquals(HomeFragment.STATE_FILTERS, home.state);
    }

    @Test
    public void tappedGameShowsItsDetailsLogsTheViewSharesAndOpensInfoPages() {
        openHome();
        ResultsFragment mostViewed = landing.mostViewedResultFragment;
        // Row 0 opens the detail view, and the view is logged with certificate 40191 and the event
        // name "View Detail Page".
        tap(mostViewed.getListView(), 0);

        View root = mostViewed.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.game_detail_view).getVisibility());
        assertEquals("Neon Courier", text(root, R.id.detail_title));
        assertEquals("Xbox Series, PC", text(root, R.id.detail_platforms));
        assertEquals("Violence, Crude Humor", text(root, R.id.detail_descriptors));
        assertEquals("In-Game Purchases (Xbox Series)", text(root, R.id.detail_online_notice));
        assertTrue(text(root, R.id.detail_synopsis).startsWith("Neon Courier is a made-up title"));
        AppHost.waitFor(() -> !service.events.isEmpty()
                && service.events.get(service.events.size() - 1).get("certificate").equals("40191"));
        assertEquals("View Detail Page", service.events.get(service.events.size() - 1).get("event"));

        root.findViewById(R.id.ShareButton).performClick();
        // The share chooser wraps the send intent, whose text ends with the certificate and the
        // URL-encoded title.
        Intent chooser = shadowOf(landing).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Neon Courier", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Certificate=40191&Title=Neon+Courier"));
        // Once the chooser is cancelled, nothing of the results screen keeps running.
        shadowOf(landing).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // After the chooser is cancelled, no thread's stack may still contain a ResultsFragment
        // frame, so any work started from the results has ended.
        AppHost.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(ResultsFragment.class.getName())));

        // Tapping the content section opens the Content Descriptors info page.
        root.findViewById(R.id.game_detail_content_layout).performClick();
        AppHost.waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutDetailFragment);
        assertEquals("Content Descriptors", text(landing.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void backAndTheArrowWalkTheHomeStatesThenLeave() {
        HomeFragment home = openHome();
        // From the detail the arrow returns to most viewed and hides the detail again.
        tap(landing.mostViewedResultFragment.getListView(), 0);
        assertEquals(HomeFragment.STATE_RATINGINFO, home.state);
        assertEquals(View.GONE, home.resultsHolder.getVisibility());
        arrow();
        assertEquals(HomeFragment.STATE_MOSTVIEWED, home.state);
        assertEquals(View.GONE, landing.mostViewedResultFragment.getView().findViewById(R.id.game_detail_view).getVisibility());

        home.headerSearchText.performClick();
        search(home, "racer");
        tap(landing.resultsFragment.getListView(), 0);
        // From a search result's detail, each Back steps one state up; two more presses show the
        // landing layout and then finish the activity.
        int[] states = {HomeFragment.STATE_SEARCH_RESULT, HomeFragment.STATE_FILTERS, HomeFragment.STATE_MOSTVIEWED};
        for (int state : states) {
            landing.onBackPressed();
            AppHost.waitFor(() -> true);
            assertEquals(state, home.state);
        }
        landing.onBackPressed();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.my_layout).getVisibility());
        landing.onBackPressed();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void searchStillRunningAfterThirtySecondsShowsTheConnectivityDialog() {
        // The 32 second delay is past the 30 second limit, so the wait allowance passed below is
        // longer, and isSearching must be cleared once the dialog shows.
        service.delayMillis = 32000;
        try {
            landing.findViewById(R.id.landing_btn1).performClick();
            AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "No Connectivity".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 40000);
            assertFalse(landing.isSearching);
        } finally {
            service.delayMillis = 0;
        }
    }

    @Test
    public void searchWithoutNetworkShowsTheDialogAndSendsNothing() {
        // Offline, tapping the button shows the no_network message and no search reaches the
        // service.
        AppHost.offline(landing);
        int sent = service.searches.size();
        landing.findViewById(R.id.landing_btn1).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(landing.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(sent, service.searches.size());
    }
}
