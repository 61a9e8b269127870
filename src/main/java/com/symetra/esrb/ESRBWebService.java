/*
 * Queries a game-rating search service and turns its answers into SearchResults holding Game
 * entries. The JSON methods (searchMostViewed, searchLatestRatings,
 * searchWithPlatformPageAndRating) POST a hand-built JSON body with a Basic Authorization header
 * to ESRB_URL_NEW and pass the reply text to parseGamesResults. The methods ending in 1 build
 * name/value pairs, wrap them with SOAPHelper.makeSOAPDocument, send them through sendRequest to
 * ESRB_URL and decode the reply in parseResults. parseResults parses twice: first the SOAP
 * envelope, then the entity-decoded game payload. The logEvent family reuses sendRequest to post
 * usage events, and network and parse failures come back as a status code in SearchResults rather
 * than being thrown.
 */
package com.symetra.esrb;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.symetra.soap.Pair;
import com.symetra.soap.SOAPHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ESRBWebService
{
    /**
     * Log tag shared by every Log call in this class.
     */
    public static final String DEBUG_TAG = "ESRBRATING";
    // The system properties esrb.url and esrb.url.new point the app at another service.
    public static final String ESRB_URL = System.getProperty("esrb.url", "https://ratings-search.example/SearchWidget/services/Search");
    /**
     * JSON endpoint used by the three JSON search methods; ESRB_URL above is the SOAP endpoint
     * that sendRequest posts to.
     */
    public static final String ESRB_URL_NEW = System.getProperty("esrb.url.new", "https://titles-api.example/api/ratings/search/json");

    /**
     * Operation names handed to SOAPHelper.makeSOAPDocument; searchWithPlatformPageAndRating1
     * chooses among the three by which optional arguments are present.
     */
    private static final String SHOWRESULTSMORE = "showResultsWithMoreParameters";
    private static final String SHOWRESULTSPAGING = "showResultsWtihPaging";
    private static final String SHOWRESULTS = "showResults";
    /**
     * Credentials sent both as the Basic Authorization header of the JSON calls and as the user
     * and pass pairs of the SOAP searches.
     */
    private static final String USER = "Android";
    private static final String PASSWORD = "YOUR_PASSWORD";
    /**
     * Language code sent as the lang pair of each SOAP search.
     */
    private static final String LANG = "en";

    /**
     * Fetches one page of most-viewed titles (searchType 1) across all five ratings from the JSON
     * endpoint. Any exception, such as a failed connection or a malformed URL, yields
     * RETURN_HTTP_ERROR; otherwise a non-200 status keeps the initial RETURN_NOT_OK result, and a
     * 200 reply yields whatever parseGamesResults returns.
     */
    public static SearchResults searchMostViewed(String page) {
        SearchResults results = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);

        try {
            // page is concatenated without quotes, so "3" gives pageNumber:3; page must therefore
            // be a numeric string for the body to be valid JSON.
            String postBody = "{\"searchKeyword\":\"\",\"ratings\":[\"E\",\"E10+\",\"T\",\"M\",\"AO\"],\"platforms\":[],\"descriptors\":[],\"interactiveElements\":[],\"searchType\":1,\"timeFrame\":0,\"itemsOnPage\":10,\"pageNumber\":" + page + ",\"descriptorFilterType\":0}";

            String protokoll = "POST"; //POST or GET

            URL url = new URL(ESRB_URL_NEW);

            // Authentication

            byte[] userAuth = (USER + ":" + PASSWORD).getBytes();
            // NO_WRAP keeps the Base64 text on one line, because a line break inside a header
            // value would split the header.
            String auth = new String(Base64.encode(userAuth, Base64.NO_WRAP));
            String authHeaderValue = "Basic " + auth;

            // Connect

            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod(protokoll);

            // Required before getOutputStream, which otherwise refuses to open a request body.
            con.setDoOutput(true);

            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", authHeaderValue);
            con.setRequestProperty("Content-Type","application/json");

            byte[] postData = postBody.getBytes(StandardCharsets.UTF_8);
            // The body must be written before getResponseCode, because reading the status sends
            // the request and no body can be written after that.
            con.getOutputStream().write(postData);

            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String jsonGamesResults = "";
                String inputLine;
                // readLine drops line terminators, so the lines are joined with nothing between
                // them; the JSON parser does not need them.
                while ((inputLine = in.readLine()) != null) {
                    jsonGamesResults += inputLine;
                }
                results = parseGamesResults(jsonGamesResults);
            } else {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getErrorStream()));
            }
            con.disconnect();
        } catch (Exception t) {
            t.printStackTrace();
            results = new SearchResults(SearchResults.RETURN_HTTP_ERROR, 0, null);
        }
        return results;
    }

    public static SearchResults searchMostViewed1(String page) {

        Vector<Pair<String, String>> vector = new Vector<>();
        vector.add(Pair.create("user", USER));
        vector.add(Pair.create("pass", PASSWORD));
        vector.add(Pair.create("lang", LANG));
        vector.add(Pair.create("maxResultCount", "10"));
        vector.add(Pair.create("searchKeyword", ""));
        vector.add(Pair.create("platform", ""));
        vector.add(Pair.create("page", page));
        vector.add(Pair.create("rating", ""));
        vector.add(Pair.create("descriptor", ""));
        vector.add(Pair.create("includeMARSapps", "true"));
        vector.add(Pair.create("includeARTapps", "true"));
        vector.add(Pair.create("includeIARCapps", "true"));
        vector.add(Pair.create("includeDescriptors", "true"));
        vector.add(Pair.create("searchType", "MostViewed"));
        vector.add(Pair.create("timeFrame", "PastDay"));


        String requestString = SOAPHelper.makeSOAPDocument(SHOWRESULTSMORE, vector);

        Log.d(DEBUG_TAG, "Sending: " + requestString);
        Pair<Integer, String> request = sendRequest(requestString);
        Log.d(DEBUG_TAG, "Got rc: " + request.first + " string: " + request.second);

        // request.first is an Integer and the constant is an int, so the comparison unboxes and
        // compares by value.
        if (request.first != SearchResults.RETURN_OK) {
            return new SearchResults(request.first, 0, null);
        }

        return parseResults(request.second);
    }

    /**
     * Identical to searchMostViewed except for searchType 2, which this class uses for the latest
     * ratings; the error handling and return codes are the same.
     */
    public static SearchResults searchLatestRatings(String page) {
        SearchResults results = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);

        try {
            String postBody = "{\"searchKeyword\":\"\",\"ratings\":[\"E\",\"E10+\",\"T\",\"M\",\"AO\"],\"platforms\":[],\"descriptors\":[],\"interactiveElements\":[],\"searchType\":2,\"timeFrame\":0,\"itemsOnPage\":10,\"pageNumber\":" + page + ",\"descriptorFilterType\":0}";

            String protokoll = "POST"; //POST or GET

            URL url = new URL(ESRB_URL_NEW);

            // Authentication

            byte[] userAuth = (USER + ":" + PASSWORD).getBytes();
            String auth = new String(Base64.encode(userAuth, Base64.NO_WRAP));
            String authHeaderValue = "Basic " + auth;

            // Connect

            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod(protokoll);

            con.setDoOutput(true);

            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", authHeaderValue);
            con.setRequestProperty("Content-Type","application/json");

            byte[] postData = postBody.getBytes(StandardCharsets.UTF_8);
            con.getOutputStream().write(postData);

            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String jsonGamesResults = "";
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    jsonGamesResults += inputLine;
                }
                results = parseGamesResults(jsonGamesResults);
            } else {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getErrorStream()));
            }
            con.disconnect();
        } catch (Exception t) {
            t.printStackTrace();
            results = new SearchResults(SearchResults.RETURN_HTTP_ERROR, 0, null);
        }
        return results;
    }

    /**
     * Differs from searchMostViewed1 only in the searchType LatestRatings and the timeFrame All
     * pairs.
     */
    public static SearchResults searchLatestRatings1(String page) {
        Vector<Pair<String, String>> vector = new Vector<>();
        vector.add(Pair.create("user", USER));
        vector.add(Pair.create("pass", PASSWORD));
        vector.add(Pair.create("lang", LANG));
        vector.add(Pair.create("maxResultCount", "10"));
        vector.add(Pair.create("searchKeyword", ""));
        vector.add(Pair.create("platform", ""));
        vector.add(Pair.create("page", page));
        vector.add(Pair.create("rating", ""));
        vector.add(Pair.create("descriptor", ""));
        vector.add(Pair.create("includeMARSapps", "true"));
        vector.add(Pair.create("includeARTapps", "true"));
        vector.add(Pair.create("includeIARCapps", "true"));
        vector.add(Pair.create("includeDescriptors", "true"));
        vector.add(Pair.create("searchType", "LatestRatings"));
        vector.add(Pair.create("timeFrame", "All"));

        String requestString = SOAPHelper.makeSOAPDocument(SHOWRESULTSMORE, vector);

        Log.d(DEBUG_TAG, "Sending: " + requestString);
        Pair<Integer, String> request = sendRequest(requestString);
        Log.d(DEBUG_TAG, "Got rc: " + request.first + " string: " + request.second);

        if (request.first != SearchResults.RETURN_OK) {
            return new SearchResults(request.first, 0, null);
        }

        return parseResults(request.second);
    }

    /**
     * The SOAP operation depends on which arguments are set: a non-null rating selects
     * showResultsWithMoreParameters, otherwise a non-null platform and page select
     * showResultsWtihPaging, otherwise plain showResults. For example, rating null, platform "x"
     * and page "2" give paging mode, which sends platform and page pairs but no rating or
     * descriptor pairs. context is used only for keyword logging.
     */
    public static SearchResults searchWithPlatformPageAndRating1(Context context, String searchForTitle, String platform, String page, String rating, String descriptorType, boolean includeDescriptors) {
        Vector<Pair<String, String>> vector = new Vector<>();

        String mode;
        if (rating != null) {
            mode = SHOWRESULTSMORE;
        } else if (platform != null && page != null) {
            mode = SHOWRESULTSPAGING;
        } else {
            mode = SHOWRESULTS;
        }

        vector.add(Pair.create("user", USER));
        vector.add(Pair.create("pass", PASSWORD));
        vector.add(Pair.create("lang", LANG));
        vector.add(Pair.create("maxResultCount", "10"));
        vector.add(Pair.create("searchKeyword", searchForTitle));

        if (mode.equals(SHOWRESULTSMORE) || (mode.equals(SHOWRESULTSPAGING))) {
            vector.add(Pair.create("platform", platform));
            vector.add(Pair.create("page", page));
        }

        if (mode.equals(SHOWRESULTSMORE)) {
            vector.add(Pair.create("rating", rating));
            vector.add(Pair.create("descriptor", descriptorType));
        }

        vector.add(Pair.create("includeMARSapps", "true"));
        vector.add(Pair.create("includeARTapps", "true"));
        vector.add(Pair.create("includeIARCapps", "true"));
        vector.add(Pair.create("includeDescriptors", Boolean.toString(includeDescriptors)));

        String requestString = SOAPHelper.makeSOAPDocument(mode, vector);

        Log.d(DEBUG_TAG, "Sending: " + requestString);
        Pair<Integer, String> request = sendRequest(requestString);
        Log.d(DEBUG_TAG, "Got rc: " + request.first + " string: " + request.second);
        // The keyword is logged only for page "1", so paging through one search records it once.
        // The log is a second blocking SOAP request, and it is made whether or not the search
        // succeeded.
        if(page != null && page.equals("1")) {
            logSearchKeywords(context, searchForTitle);
        }

        if (request.first != SearchResults.RETURN_OK) {
            return new SearchResults(request.first, 0, null);
        }

        return parseResults(request.second);
    }

    /**
     * JSON title search (searchType 0). A rating of exactly "All" expands to the five ratings E,
     * E10+, T, M and AO; any other value, including null, is inserted as it stands. For example,
     * rating "\"T\"" gives ratings ["T"]. Error handling and return codes match searchMostViewed.
     */
    public static SearchResults searchWithPlatformPageAndRating(Context context, String title, String platform, String page, String rating, String descriptor, String interactiveElements, boolean includeDescriptors) {
        SearchResults results = new SearchResults(SearchResults.RETURN_NOT_OK, 0, null);

        try {
            // The title is quoted and escaped as a JSON string; the list arguments are passed through as JSON array contents
            String postBody = "{\"searchKeyword\":" + JSONObject.quote(title) + ",\"ratings\":[" + ("All".equals(rating) ? "\"E\",\"E10+\",\"T\",\"M\",\"AO\"" : rating) + "],\"platforms\":[" + platform + "],\"descriptors\":[" + descriptor + "],\"interactiveElements\":[" + interactiveElements + "],\"searchType\":0,\"timeFrame\":0,\"itemsOnPage\":10,\"pageNumber\":" + page + ",\"descriptorFilterType\":0}";

            String protokoll = "POST"; //POST or GET

            URL url = new URL(ESRB_URL_NEW);

            // Authentication

            byte[] userAuth = (USER + ":" + PASSWORD).getBytes();
            String auth = new String(Base64.encode(userAuth, Base64.NO_WRAP));
            String authHeaderValue = "Basic " + auth;

            // Connect

            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod(protokoll);

            con.setDoOutput(true);

            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", authHeaderValue);
            con.setRequestProperty("Content-Type","application/json");

            byte[] postData = postBody.getBytes(StandardCharsets.UTF_8);
            con.getOutputStream().write(postData);

            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String jsonGamesResults = "";
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    jsonGamesResults += inputLine;
                }
                results = parseGamesResults(jsonGamesResults);
            } else {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getErrorStream()));
            }
            con.disconnect();
        } catch (Exception t) {
            t.printStackTrace();
            results = new SearchResults(SearchResults.RETURN_HTTP_ERROR, 0, null);
        }
        return results;
    }

    /**
     * Converts the JSON reply into Game entries keyed title, rating, descriptors, platforms,
     * certificate, synopsis and online_notice, with list fields flattened to text.
     * totalRecordCount, or 0 when it is absent, becomes the result count and can exceed the ten
     * games on one page. Any exception, for instance from a missing ratingTitles, descriptors or
     * platforms array, yields RETURN_XML_ERROR together with the games built so far.
     */
    private static SearchResults parseGamesResults(String jsonGamesResults) {
        ArrayList<Game> games = new ArrayList<>();
        int totalRecords = 0;
        SearchResults results;
        try {
            JSONObject jsonPayload = new JSONObject(jsonGamesResults);
            totalRecords = jsonPayload.optInt("totalRecordCount", 0);
            JSONArray gamesObject = jsonPayload.optJSONArray("ratingTitles");
            for (int i = 0; i < gamesObject.length(); i++) {
                JSONObject jsonGame = gamesObject.getJSONObject(i);
                Game game = new Game();
                game.put("title", jsonGame.optString("submissionTitle"));
                game.put("rating", jsonGame.optString("rating"));
                JSONArray descriptorsArray = jsonGame.optJSONArray("descriptors");
                // The placeholder text is replaced by the joined list when there is at least one
                // descriptor; for example, ["Blood","Violence"] gives "Blood, Violence".
                String descriptorsString = "No Descriptors";
                if(descriptorsArray.length() > 0) {
                    descriptorsString = "";
                }
                for(int j = 0; j < descriptorsArray.length(); j++) {
                    if(j > 0) {
                        descriptorsString += ", ";
                    }
                    descriptorsString += descriptorsArray.optString(j);
                }
                game.put("descriptors", descriptorsString);
                JSONArray platformsArray = jsonGame.optJSONArray("platforms");
                // Platforms have no placeholder, so an empty array leaves an empty string.
                String platformsString = "";
                for(int j = 0; j < platformsArray.length(); j++) {
                    if(j > 0) {
                        platformsString += ", ";
                    }
                    platformsString += platformsArray.optString(j);
                }
                game.put("platforms", platformsString);
                game.put("certificate", jsonGame.optString("certificateId"));
                game.put("synopsis", jsonGame.optString("ratingSummary"));
                String interactiveElements = "No Interactive Elements";
                // Unlike descriptors and platforms, this array may be absent; when it is absent or
                // empty, the placeholder text stays.
                if(jsonGame.optJSONArray("interactiveElements") != null) {
                    JSONArray interactiveElementsArray = jsonGame.optJSONArray("interactiveElements");
                    if (interactiveElementsArray.length() > 0) {
                        interactiveElements = "";
                    }
                    // Each element becomes one line: its name, followed by its platforms in
                    // parentheses when it lists any. For example, name "Shares Location" with
                    // platforms [A, B] gives "Shares Location (A, B)", and each line is separated
                    // from the next by a newline.
                    for (int j = 0; j < interactiveElementsArray.length(); j++) {
                        if (j > 0) {
                            interactiveElements += "\n";
                        }

                        JSONArray iePlatformsArray = interactiveElementsArray.optJSONObject(j).optJSONArray("platforms");
                        String iePlatformsString = "";
                        if(iePlatformsArray != null) {
                            for (int k = 0; k < iePlatformsArray.length(); k++) {
                                if (k > 0) {
                                    iePlatformsString += ", ";
                                }
                                iePlatformsString += iePlatformsArray.optString(k);
                            }
                        }
                        String iePlatforms = iePlatformsString.length() == 0 ? "" : " (" + iePlatformsString + ")";
                        interactiveElements += interactiveElementsArray.optJSONObject(j).optString("name") + iePlatforms;
                    }
                }
                game.put("online_notice", interactiveElements);
                games.add(game);
            }
            results = new SearchResults(SearchResults.RETURN_OK, totalRecords, games);
        } catch (Exception t) {
            Log.d(DEBUG_TAG, t.getMessage());
            results = new SearchResults(SearchResults.RETURN_XML_ERROR, 0, games);
        }

        return results;
    }

    /**
     * Decodes the SOAP reply in two passes. SOAPHandler extracts the escaped payload text from the
     * envelope, cleanUp turns its entities back into markup, and GameHandler parses that markup
     * into the games and the record count.
     */
    private static SearchResults parseResults(String xml) {
        ArrayList<Game> games = new ArrayList<>();
        SearchResults results;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace-aware parser fills in.
        spf.setNamespaceAware(true);
        try {
            // External entities are switched off where the parser supports it; a parser lacking a
            // feature throws, and that is ignored so that parsing still goes ahead.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // The parser does not support these features
        }
        String payload;
        XMLReader xr;
        try {
            SAXParser sp = spf.newSAXParser();
            xr = sp.getXMLReader();

            // First parse a tagged payload from the soap response
            SOAPHandler soapHandler = new SOAPHandler();
            xr.setContentHandler(soapHandler);
            try {
                // These replacements work on the doubly escaped text before the first parse: a
                // double-escaped line break becomes a blank line, and italic tags are dropped, so
                // neither reaches the second parse as markup.
                xml = xml.replace("&amp;lt;br /&amp;gt; ", "\n\n");
                xml = xml.replace("&amp;lt;I&amp;gt;", "");
                xml = xml.replace("&amp;lt;/I&amp;gt;", "");

                xr.parse(new InputSource(new StringReader(xml)));
                payload = cleanUp(soapHandler.getPayload());
                if (payload.length() == 0) {
                    payload = cleanUp(xml); // No wrapped payload found, fall back to the whole response
                }
            } catch (Throwable t) {
                t.printStackTrace();
                payload = cleanUp(xml);
            }

            Log.i(DEBUG_TAG, "payload is '" + payload + "'");

            // Now parse the actual games
            SAXParser sp1 = spf.newSAXParser();
            xr = sp1.getXMLReader();

            // Remaining line-break tags, which cleanUp has just turned back into markup, become
            // newlines before the game markup is parsed.
            String xmlClean = payload.replace(" <br />", "\n");

            GameHandler gameListHandler = new GameHandler();
            xr.setContentHandler(gameListHandler);

            xr.parse(new InputSource(new StringReader(xmlClean)));

            games = gameListHandler.getGames();
            int recordCount = gameListHandler.getRecordCount();
            results = new SearchResults(SearchResults.RETURN_OK, recordCount, games);
        } catch (Exception t) {
            Log.d(DEBUG_TAG, t.getMessage());
            results = new SearchResults(SearchResults.RETURN_XML_ERROR, 0, games);
        }

        return results;
    }

    /**
     * Records a title search; the search text goes in the other field and no certificate is sent.
     */
    public static void logSearchKeywords(Context context, String searchText) {
        logEvent(context, "Title Search", "", searchText);
    }

    /**
     * Records a detail view; the certificate goes in the certificate field.
     */
    public static void logDetailsViewedForCertificate(Context context, String certificate) {
        logEvent(context, "View Detail Page", certificate, "");
    }

    /**
     * The value is sent in the other field and the certificate field is left empty.
     */
    public static void logSurveyV1Response(Context context, String certificate) {
        logEvent(context, "SurveyV1Response", "", certificate);
    }

    /**
     * Posts a logESRBevent SOAP request tagged with the app source and the device name. The reply
     * and its status code are discarded, so callers get no sign of failure. The network call runs
     * on the caller's thread.
     */
    public static void logEvent(Context context, String event, String certificate, String other) {
        Vector<Pair<String, String>> vector = new Vector<>();
        vector.add(Pair.create("source", "Android App (Native v6.0); " + getDeviceName()));
        vector.add(Pair.create("event", event));
        vector.add(Pair.create("certificate", certificate));
        vector.add(Pair.create("other", other));
        sendRequest(SOAPHelper.makeSOAPDocument("logESRBevent", vector));
    }

    /**
     * POSTs a SOAP document to ESRB_URL and returns the status code with the reply text, its lines
     * joined without separators. The code becomes RETURN_OK only once the whole reply has been
     * read. Any exception, including an HTTP error status, which makes getInputStream throw,
     * leaves RETURN_HTTP_ERROR with whatever text was read before the failure.
     */
    private static Pair<Integer, String> sendRequest(String xmlDocument) {
        StringBuffer buffer = new StringBuffer();
        int rc = SearchResults.RETURN_HTTP_ERROR;
        try {
            HttpURLConnection connection;
            BufferedReader reader;
            OutputStreamWriter writer;

            URL serverUrl = new URL(ESRB_URL);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The SOAPAction header is sent empty; SOAP 1.1 endpoints expect the header to be
            // present.
            connection.setRequestProperty("SOAPAction", "");
            // Without an explicit charset, the writer uses the platform default, which is UTF-8 on
            // Android.
            writer = new OutputStreamWriter(connection.getOutputStream());

            writer.write(xmlDocument);
            // Closing the writer flushes the whole body before the response is requested.
            writer.close();

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

            rc = SearchResults.RETURN_OK;
        } catch (Exception th) {
            // and ignore by default, just returning a 1
        }
        return new Pair<Integer, String>(rc, buffer.toString());
    }

    /**
     * Turns an entity-escaped payload back into markup and drops paragraph tags. Entities are
     * decoded before tag removal, so "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>" and then "Hi".
     * "&amp;" is not decoded here.
     */
    private static String cleanUp(String in) {
        in = in.replace("&apos;", "\'");
        in = in.replace("&quot;", "\"");
        in = in.replace("&lt;", "<");
        in = in.replace("&gt;", ">");
        in = in.replace("&nbsp;", " ");

        in = in.replaceAll("<[pP]>", "");
        in = in.replaceAll("</[pP]>", "");

        return in;
    }

    /**
     * Avoids repeating the maker when the model already starts with it. Maker "acme" with model
     * "acme X1" gives "Acme X1", and with model "X1" it gives "Acme X1" too.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character and leaves the rest as it is; null or empty input gives
     * an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
