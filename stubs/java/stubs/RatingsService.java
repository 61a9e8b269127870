package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for the ratings search service, which cannot be reached from here. One small HTTP
 * server on 127.0.0.1 answers both of its endpoints from the made-up titles in titles.json:
 * /json takes the JSON search POST, /soap the SOAP 1.1 POSTs (logESRBevent and the three
 * showResults operations). start() points the app at it through the esrb.url and esrb.url.new
 * system properties.
 */
public class RatingsService {

    private static final Map<String, String> ELEMENT_CODES = new HashMap<String, String>();
    static {
        ELEMENT_CODES.put("Users Interact", "UIN");
        ELEMENT_CODES.put("In-Game Purchases", "IGP");
        ELEMENT_CODES.put("In-Game Purchases (Includes Random Items)", "IGPR");
    }

    private static RatingsService running;

    /** How long the JSON search waits before it answers, to play a slow service. */
    public volatile long delayMillis;
    /** While true, every answer is 503, as from a service that is down. */
    public volatile boolean down;
    /** The JSON searches received, in order. */
    public final List<JSONObject> searches = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The logged events, in order: each holds source, event, certificate and other. */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<JSONObject> titles = new ArrayList<JSONObject>();
    private final HttpServer server;

    /** Starts the service once and sets the two system properties that the app reads. */
    public static synchronized RatingsService start() throws IOException {
        if (running == null) {
            running = new RatingsService();
            String base = "http://127.0.0.1:" + running.server.getAddress().getPort();
            System.setProperty("esrb.url", base + "/soap");
            System.setProperty("esrb.url.new", base + "/json");
        }
        return running;
    }

    private RatingsService() throws IOException {
        try (InputStream in = RatingsService.class.getResourceAsStream("/titles.json")) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                titles.add(all.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IOException("titles.json could not be read", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> answer(exchange, false));
        server.createContext("/soap", exchange -> answer(exchange, true));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void answer(HttpExchange exchange, boolean soap) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String text;
        try {
            text = soap ? soap(request) : json(request);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            throw new IOException(e);
        }
        String type = soap ? "text/xml; charset=utf-8" : "application/json";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON search: one line holding the total and the asked page of titles. */
    private String json(String request) throws Exception {
        JSONObject query = new JSONObject(request);
        searches.add(query);
        Thread.sleep(delayMillis);
        List<JSONObject> found = search(query.optString("searchKeyword"), strings(query.optJSONArray("ratings")),
                strings(query.optJSONArray("platforms")), strings(query.optJSONArray("descriptors")),
                strings(query.optJSONArray("interactiveElements")), query.optInt("searchType"));
        int size = query.optInt("itemsOnPage", 10);
        JSONArray page = new JSONArray();
        for (JSONObject title : page(found, query.optInt("pageNumber") * size, size)) {
            page.put(new JSONObject()
                    .put("submissionTitle", title.getString("title"))
                    .put("rating", title.getString("rating"))
                    .put("descriptors", title.getJSONArray("descriptors"))
                    .put("platforms", title.getJSONArray("platforms"))
                    .put("certificateId", title.getString("certificate"))
                    .put("ratingSummary", title.getString("summary"))
                    .put("interactiveElements", title.getJSONArray("interactiveElements")));
        }
        return new JSONObject().put("totalRecordCount", found.size()).put("ratingTitles", page).toString();
    }

    /** A SOAP call: the first element in the Body names the operation. */
    private String soap(String request) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String operation;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Node call = body.getFirstChild();
            while (call.getNodeType() != Node.ELEMENT_NODE) {
                call = call.getNextSibling();
            }
            operation = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            return envelope("Fault", "<faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring>");
        }

        if (operation.equals("logESRBevent")) {
            events.add(params);
            System.out.println("logESRBevent " + params);
            return envelope("logESRBeventResponse", "");
        }

        String type = params.getOrDefault("searchType", "");
        int size = Integer.parseInt(params.getOrDefault("maxResultCount", "10"));
        String page = params.getOrDefault("page", "");
        int first = page.isEmpty() ? 0 : (Integer.parseInt(page) - 1) * size;
        List<JSONObject> found = search(params.getOrDefault("searchKeyword", ""), list(params.get("rating")),
                list(params.get("platform")), Collections.<String>emptyList(), Collections.<String>emptyList(),
                type.equals("MostViewed") ? 1 : type.equals("LatestRatings") ? 2 : 0);

        StringBuilder esrb = new StringBuilder("<esrb recordcount=\"" + found.size() + "\">");
        for (JSONObject title : page(found, first, size)) {
            List<String> notice = new ArrayList<String>();
            JSONArray elements = title.getJSONArray("interactiveElements");
            for (int i = 0; i < elements.length(); i++) {
                notice.add(elements.getJSONObject(i).getString("name"));
            }
            esrb.append("<game><title>").append(escape(title.getString("title")))
                    .append("</title><rating>").append(title.getString("rating"))
                    .append("</rating><synopsis>").append(escape(title.getString("summary")))
                    .append("</synopsis><platforms>").append(escape(String.join(", ", strings(title.getJSONArray("platforms")))))
                    .append("</platforms><descriptors>").append(escape(String.join(", ", strings(title.getJSONArray("descriptors")))))
                    .append("</descriptors><certificate>").append(title.getString("certificate"))
                    .append("</certificate><online_notice>").append(escape(String.join(", ", notice)))
                    .append("</online_notice></game>");
        }
        esrb.append("</esrb>");
        // The games go one element a line, as a service may indent them.
        String games = esrb.toString().replace("><", ">\n  <");
        return envelope(operation + "Response", "<" + operation + "Return>" + escape(games) + "</" + operation + "Return>");
    }

    /**
     * Keyword: a case-insensitive part of the title. Ratings and platforms: the title has one of
     * them. Descriptors and element codes: the title has none of them. An empty list filters
     * nothing. Type 1 orders by views, 2 by rating date, anything else by title.
     */
    private List<JSONObject> search(String keyword, List<String> ratings, List<String> platforms,
                                    List<String> descriptors, List<String> elementCodes, int type) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject title : titles) {
            List<String> codes = new ArrayList<String>();
            JSONArray elements = title.getJSONArray("interactiveElements");
            for (int i = 0; i < elements.length(); i++) {
                codes.add(ELEMENT_CODES.get(elements.getJSONObject(i).getString("name")));
            }
            if (title.getString("title").toLowerCase().contains(keyword.toLowerCase())
                    && (ratings.isEmpty() || ratings.contains(title.getString("rating")))
                    && (platforms.isEmpty() || !Collections.disjoint(platforms, strings(title.getJSONArray("platforms"))))
                    && Collections.disjoint(descriptors, strings(title.getJSONArray("descriptors")))
                    && Collections.disjoint(elementCodes, codes)) {
                found.add(title);
            }
        }
        Comparator<JSONObject> order = Comparator.comparing(t -> t.optString("title"));
        if (type == 1) {
            order = Comparator.comparing((JSONObject t) -> t.optInt("views")).reversed();
        } else if (type == 2) {
            order = Comparator.comparing((JSONObject t) -> t.optString("date")).reversed();
        }
        found.sort(order);
        return found;
    }

    private static List<JSONObject> page(List<JSONObject> found, int first, int size) {
        return found.subList(Math.min(Math.max(first, 0), found.size()), Math.min(Math.max(first, 0) + size, found.size()));
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** A comma-separated SOAP list; empty or absent means no filter. */
    private static List<String> list(String value) {
        List<String> list = new ArrayList<String>();
        for (String item : value == null ? new String[0] : value.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private static String envelope(String element, String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><" + element + ">" + content + "</" + element + "></soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
