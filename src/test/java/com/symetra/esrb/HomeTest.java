package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        AppHost.boot();
        service = RatingsService.start();
        landing = (LandingActivity) AppHost.follow(new Intent("com.symetra.esrb.CLEARSPLASH"));
    }

    private HomeFragment openHome() {
        landing.findViewById(R.id.landing_btn1).performClick();
        AppHost.waitFor(() -> landing.mostViewedResultFragment != null && !landing.mostViewedResultFragment.games.isEmpty());
        return (HomeFragment) landing.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<String> titles(ResultsFragment results) {
        List<String> titles = new ArrayList<String>();
        for (Game game : results.games) {
            titles.add(game.moreButton ? "more" : game.get("title"));
        }
        return titles;
    }

    private static void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        AppHost.waitFor(() -> true);
    }

    private JSONObject lastSearch() {
        return service.searches.get(service.searches.size() - 1);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the filters, types the keyword and searches; returns the results' view. */
    private View search(HomeFragment home, String keyword) {
        int sent = service.searches.size();
        home.headerSearchText.setText(keyword);
        landing.findViewById(R.id.searchButton).performClick();
        AppHost.waitFor(() -> service.searches.size() > sent && !landing.isSearching && landing.resultsFragment.games != null);
        AppHost.waitFor(() -> !home.headerSearchText.getText().toString().isEmpty());
        return landing.resultsFragment.getView();
    }

    @Test
    public void mostViewedShowsPageOneAndMoreAppendsPageTwo() throws Exception {
        openHome();
        ResultsFragment mostViewed = landing.mostViewedResultFragment;
        assertEquals(1, lastSearch().getInt("searchType"));
        assertEquals(11, mostViewed.games.size());
        assertEquals("Neon Courier", titles(mostViewed).get(0));
        assertEquals("more", titles(mostViewed).get(10));

        tap(mostViewed.getListView(), 10);
        AppHost.waitFor(() -> mostViewed.games.size() == 21);
        assertEquals(1, lastSearch().getInt("pageNumber"));
        assertEquals("Neon Courier", titles(mostViewed).get(0));
        assertEquals("Comet Patrol", titles(mostViewed).get(10));
    }

    @Test
    public void secondTabShowsTheLatestRatings() throws Exception {
        HomeFragment home = openHome();
        home.advancedRadioGroup.getChildAt(1).performClick();

        AppHost.waitFor(() -> !landing.latestRatingsResultFragment.games.isEmpty());
        assertEquals(2, lastSearch().getInt("searchType"));
        assertEquals(HomeFragment.STATE_RECENTLYRATED, home.state);
        assertEquals(Arrays.asList("Sky Lanterns", "Paper Kites"), titles(landing.latestRatingsResultFragment).subList(0, 2));
    }

    @Test
    public void filteredSearchListsOnlyMatchingTitlesAndBecomesASuggestion() throws Exception {
        HomeFragment home = openHome();
        home.headerSearchText.performClick();
        assertEquals(HomeFragment.STATE_FILTERS, home.state);
        assertEquals(View.VISIBLE, home.filtersHolder.getVisibility());

        AppHost.waitFor(() -> home.filtersFragment.pager.getChildCount() > 1);
        ListView platforms = home.filtersFragment.pager.getChildAt(0).findViewById(R.id.optionsIncludeListView);
        ListView ratings = home.filtersFragment.pager.getChildAt(1).findViewById(R.id.optionsIncludeListView);
        tap(platforms, 0);
        tap(platforms, 10);
        tap(ratings, 0);
        tap(ratings, 3);

        View results = search(home, "quest");
        assertEquals(Arrays.asList("Night Market Quest"), titles(landing.resultsFragment));
        assertEquals("[\"PC\"]", lastSearch().getJSONArray("platforms").toString());
        assertEquals("Your search returned 1 rating(s)", text(home.getView(), R.id.searchResultInfoTextView));
        assertTrue(text(landing.getWindow().getDecorView(), R.id.bottomInfoTextView).contains("Platforms: PC Rating: Teen"));
        assertEquals(View.GONE, results.findViewById(R.id.searchScreenEmptyLayout).getVisibility());

        ListAdapter suggestions = home.headerSearchText.getAdapter();
        assertEquals("quest", suggestions.getItem(suggestions.getCount() - 1));

        landing.findViewById(R.id.newSearchButton).performClick();
        assertEquals(HomeFragment.STATE_FILTERS, home.state);
    }

    @Test
    public void searchWithoutMatchesShowsTheCriteria() {
        HomeFragment home = openHome();
        home.headerSearchText.performClick();
        View results = search(home, "zzz");

        AppHost.waitFor(() -> results.findViewById(R.id.searchScreenEmptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("Title: zzz", text(results, R.id.searchScreenEmptTextView1));
        assertEquals("Platforms: All", text(results, R.id.searchScreenEmptTextView2));

        results.findViewById(R.id.newEmptySearch).performClick();
        assertEquals(HomeFragment.STATE_FILTERS, home.state);
    }

    @Test
    public void tappedGameShowsItsDetailsAndIsLoggedAsViewed() {
        openHome();
        ResultsFragment mostViewed = landing.mostViewedResultFragment;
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
    }

    @Test
    public void detailSharesTheLinkAndItsRowsOpenInfoPages() {
        openHome();
        ResultsFragment mostViewed = landing.mostViewedResultFragment;
        tap(mostViewed.getListView(), 0);
        View root = mostViewed.getView();

        root.findViewById(R.id.ShareButton).performClick();
        Intent send = shadowOf(landing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Neon Courier", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Certificate=40191&Title=Neon+Courier"));

        root.findViewById(R.id.game_detail_content_layout).performClick();
        AppHost.waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutDetailFragment);
        assertEquals("Content Descriptors", text(landing.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void searchWithoutNetworkShowsTheDialogAndSendsNothing() {
        for (NetworkInfo network : landing.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        int sent = service.searches.size();
        landing.findViewById(R.id.landing_btn1).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(landing.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(sent, service.searches.size());
    }
}
