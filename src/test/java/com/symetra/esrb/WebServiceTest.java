/*
 * Calls ESRBWebService's SOAP list, keyword search and event logging against the local
 * RatingsService started in setUp. The tests check the parsed SearchResults and the events that
 * the service records.
 */
package com.symetra.esrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.RatingsService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private RatingsService service;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // start() creates the service only once and returns that same instance on later calls, so
        // its events list grows across tests.
        service = RatingsService.start();
        context = RuntimeEnvironment.getApplication();
    }

    private static List<String> titles(SearchResults results) {
        List<String> titles = new ArrayList<String>();
        for (Game game : results.getGames()) {
            titles.add(game.get(Game.TITLE));
        }
        return titles;
    }

    /**
     * Takes the newest event, since earlier tests' events stay in the list; with no event logged,
     * the index is -1 and get throws.
     */
    private Map<String, String> lastEvent() {
        return service.events.get(service.events.size() - 1);
    }

    @Test
    public void soapListsReadTheServicesGames() {
        SearchResults mostViewed = ESRBWebService.searchMostViewed1("1");
        assertEquals(SearchResults.RETURN_OK, mostViewed.getResultCode());
        // The total count and the games on the page differ: 30 results in all, 10 of them
        // returned.
        assertEquals(30, mostViewed.getNumberOfResults());
        assertEquals(10, mostViewed.getGames().size());
        Game first = mostViewed.getGames().get(0);
        assertEquals(Arrays.asList("Neon Courier", "T", "40191", "Xbox Series, PC"),
                Arrays.asList(first.get(Game.TITLE), first.get(Game.RATING), first.get(Game.CERTIFICATE), first.get(Game.PLATFORMS)));

        SearchResults latest = ESRBWebService.searchLatestRatings1("2");
        assertEquals("Starlight Academy", latest.getGames().get(0).get(Game.TITLE));
    }

    @Test
    public void keywordSearchReturnsOnlyMatchingTitlesAndLogsTheKeyword() {
        SearchResults results = ESRBWebService.searchWithPlatformPageAndRating1(context, "quest", "", "1", "", "", true);

        assertEquals(4, results.getNumberOfResults());
        for (String title : titles(results)) {
            // The title is the assertion message, so a failure names the title that does not
            // match.
            assertTrue(title, title.toLowerCase().contains("quest"));
        }
        assertEquals("Title Search", lastEvent().get("event"));
        assertEquals("quest", lastEvent().get("other"));
    }

    @Test
    public void pagedAnswerWithAnotherReturnElementIsReadWhole() {
        // Differs from the call above only in passing null where that call passes "", so it also
        // checks that null is accepted there.
        SearchResults results = ESRBWebService.searchWithPlatformPageAndRating1(context, "racer", "", "1", null, "", true);

        assertEquals(Arrays.asList("Canal Racer Deluxe", "Harbor Racer"), titles(results));
    }

    @Test
    public void logEventDeliversItsFields() {
        // The "other" value holds XML-special characters; the equality check below passes only if
        // they survive the SOAP round trip unchanged.
        ESRBWebService.logEvent(context, "View Detail Page", "40100", "a < b & \"c\"");

        // Only the prefix is fixed; the rest of the source string is not checked.
        assertTrue(lastEvent().get("source").startsWith("Android App (Native v6.0); "));
        assertEquals("View Detail Page", lastEvent().get("event"));
        assertEquals("40100", lastEvent().get("certificate"));
        assertEquals("a < b & \"c\"", lastEvent().get("other"));
    }
}
