/*
 * Carries one search outcome: a result code from the four constants, a result count and the list
 * of games. The list is held by reference, not copied, and the count is stored separately from the
 * list's size.
 */
package com.symetra.esrb;

import java.util.ArrayList;

public class SearchResults {
    public static final int RETURN_NOT_OK = -1;
    public static final int RETURN_OK = 0;
    public static final int RETURN_HTTP_ERROR = 1;
    public static final int RETURN_XML_ERROR = 2;

    private int resultCode;
    private ArrayList<Game> games;
    private int numResults;

    public SearchResults(int resultCode, int numResults, ArrayList<Game> games) {
        this.resultCode = resultCode;
        this.numResults = numResults;
        this.games = games;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getNumberOfResults() {
        return numResults;
    }

    public ArrayList<Game> getGames() {
        return games;
    }
}
