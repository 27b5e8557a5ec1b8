/*
 * Stand-in for the sites the SDK talks to, which can't be reached here: goear.com, hulkshare.com,
 * mp3skull.com, soundowl.com, Google's suggest service and the host that serves the SDK's config.
 * A loopback HTTP server that the JVM's http proxy settings point every http URL at, so the URLs
 * in the engines stay as written; the config URL names it directly. Each answer is made from the request and catalogue.tsv.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SitesServer {
    /**
     * Resolved against the JVM's working directory, so the test must run from the folder that
     * holds stubs.
     */
    private static final Path DIR = Paths.get("stubs", "sites");
    /** The port of the config URL in res/values/strings.xml; the proxy is reached on it too. */
    private static final int PORT = 8391;

    private final HttpServer server;
    /**
     * One String[] per data row, split on tabs: 0 is the id, 1 the artist, 2 the title, 3 the
     * duration that HulkShare pages show.
     */
    private final List<String[]> catalogue = new ArrayList<String[]>();
    /** What the config URL answers with; stubs/sites/config.json at the start. */
    public volatile String config;

    private SitesServer() throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("catalogue.tsv"), StandardCharsets.UTF_8);
        // Skips the header row; an empty file makes subList(1, 0) throw, so the server never
        // starts.
        for (String line : lines.subList(1, lines.size())) {
            // split drops trailing empty fields, so a row with an empty duration has only three
            // columns, and a HulkShare search that matches it fails with a 500.
            catalogue.add(line.split("\t"));
        }
        config = new String(Files.readAllBytes(DIR.resolve("config.json")), StandardCharsets.UTF_8);
        // Bound to loopback only; a backlog of 0 lets the system pick one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        // One context for every path: handle routes each request itself by Host header and path.
        // With no executor set, requests are handled one at a time on the server's own thread.
        server.createContext("/", this::handle);
    }

    /** Starts the server and points the JVM's http proxy at it. */
    public static SitesServer start() throws IOException {
        SitesServer sites = new SitesServer();
        sites.server.start();
        // Every http URL, the config one included, now reaches this server as a proxy request,
        // whose Host header still names the original site.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        // Replacing the default list, which leaves out localhost, with a name no URL here uses
        // means no http host bypasses the proxy.
        System.setProperty("http.nonProxyHosts", "none.invalid");
        return sites;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The port is dropped, so localhost:8391 and plain localhost are routed alike.
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        // Kept raw so parts hold escaped segments, decoded only where used: /search/love%20song
        // gives parts "", "search" and "love%20song".
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Read for every request and "" when absent, which matching and startingWith treat as
        // matching every entry.
        String q = param(rawQuery, "q");
        String[] parts = path.split("/");
        try {
            if (host.equals("localhost") && path.equals("/mp3sdk/config.json")) {
                send(exchange, 200, "application/json", config.getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("localhost") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("promo.png")));
            } else if (host.equals("www.goear.com") && path.startsWith("/search/")) {
                // A bare /search/ leaves no parts[2], and the ArrayIndexOutOfBoundsException
                // becomes a 500 below.
                send(exchange, 200, "application/xhtml+xml", goEarSearch(decode(parts[2])).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("www.goear.com") && path.startsWith("/listen/") && entry(parts[2]) != null) {
                html(exchange, "<html><body><h1>" + esc(entry(parts[2])[2]) + "</h1></body></html>");
            } else if (host.equals("www.goear.com") && path.startsWith("/action/sound/get/") && entry(parts[4]) != null) {
                exchange.getResponseHeaders().set("Location", "http://www.goear.com/files/" + parts[4] + ".mp3");
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (host.equals("old.hulkshare.com") && path.equals("/search.php")) {
                html(exchange, hulkShareSearch(q));
            } else if (host.equals("www.hulkshare.com") && path.equals("/ajax/autocomplete.php")) {
                StringBuilder out = new StringBuilder();
                for (String[] e : startingWith(q)) {
                    // One line per title match, as title|id.
                    out.append(e[2]).append('|').append(e[0]).append('\n');
                }
                send(exchange, 200, "text/plain", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("mp3skull.com") && path.startsWith("/mp3/") && path.endsWith(".html")) {
                // Strips "/mp3/" and ".html": /mp3/love.html searches for love.
                html(exchange, mp3SkullSearch(decode(path.substring(5, path.length() - 5))));
            } else if (host.equals("ac1.mp3skull.com") && path.equals("/autocomplete/get.php")) {
                StringBuilder out = new StringBuilder();
                for (String[] e : startingWith(q)) {
                    // Titles go in single quotes, comma-separated and unescaped, e.g. 'Love
                    // Song','Lovely'.
                    out.append(out.length() == 0 ? "" : ",").append('\'').append(e[2]).append('\'');
                }
                // q goes into the script as it arrived, without escaping.
                String script = "sendRPCDone(frameElement, \"" + q + "\", new Array(" + out + "), new Array(), new Array(\"\"));";
                send(exchange, 200, "text/javascript", script.getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("soundowl.com") && path.equals("/search")) {
                html(exchange, soundOwlSearch(q));
            } else if (host.equals("suggestqueries.google.com") && path.equals("/complete/search")) {
                StringBuilder out = new StringBuilder();
                for (String[] e : startingWith(q)) {
                    // Each title becomes a ["title",0] pair, with its double quotes escaped.
                    out.append(out.length() == 0 ? "" : ",").append("[\"").append(e[2].replace("\"", "\\\"")).append("\",0]");
                }
                // With q love and one title Love Song this reads
                // window.google.ac.h(["love",[["Love Song",0]],{"k":1}]).
                String script = "window.google.ac.h([\"" + q.replace("\"", "\\\"") + "\",[" + out + "],{\"k\":1}])";
                send(exchange, 200, "text/javascript", script.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sent as XHTML, so the singer's li stays inside the result's div, where the engine reads it. */
    private String goEarSearch(String query) {
        StringBuilder out = new StringBuilder("<html><body><ol class=\"board_list results_list\">");
        for (String[] e : matching(query)) {
            // The link's last segment is the title lowercased with each run of non-word characters
            // made one hyphen: Love Song! gives love-song-.
            out.append("<li><div><h4><a href=\"http://www.goear.com/listen/").append(e[0]).append('/')
                    .append(e[2].toLowerCase(Locale.ROOT).replaceAll("\\W+", "-")).append("\">").append(esc(e[2]))
                    .append("</a></h4><li class=\"description\"><a href=\"http://www.goear.com/singer/").append(e[0])
                    .append("\">").append(esc(e[1])).append("</a></li></div></li>");
        }
        return out.append("</ol></body></html>").toString();
    }

    private String hulkShareSearch(String query) {
        StringBuilder out = new StringBuilder("<html><body><ul>");
        for (String[] e : matching(query)) {
            // For id 7 the code is hs7, giving li song_hs7 and inputs hs7_title, hs7_file_id and
            // so on.
            String code = "hs" + e[0];
            out.append("<li id=\"song_").append(code).append("\">")
                    .append(input(code + "_title", e[2])).append(input(code + "_file_id", e[0]))
                    .append(input(code + "_file_image", "http://www.hulkshare.com/art/" + code + "_648.jpg"))
                    .append(input(code + "_player_link", "http://www.hulkshare.com/dl/" + code))
                    .append(input(code + "_duration", e[3])).append("</li>");
        }
        // The Next link to page 2 is always there, however many entries matched.
        return out.append("</ul><ul class=\"pages\"><li><a href=\"?page=2\">Next</a></li></ul></body></html>").toString();
    }

    private String mp3SkullSearch(String query) {
        StringBuilder out = new StringBuilder("<html><body>");
        for (String[] e : matching(query)) {
            // The bold text joins artist and title with a bare hyphen, while the link uses " - "
            // with its spaces left in the URL as they are.
            out.append("<div id=\"song_html\"><div class=\"left\">128 kbps</div><div id=\"right_song\"><b>")
                    .append(esc(e[1])).append('-').append(esc(e[2])).append(" mp3</b></div>")
                    .append("<a href=\"http://mp3skull.com/files/").append(esc(e[1] + " - " + e[2]))
                    .append(".mp3\">Download</a></div>");
        }
        return out.append("</body></html>").toString();
    }

    private String soundOwlSearch(String query) {
        StringBuilder out = new StringBuilder("<html><body>");
        for (String[] e : matching(query)) {
            // Links are relative, /artist/ID and /track/ID, and the love span's id carries the
            // entry id.
            out.append("<div class=\"track_list_item\"><div class=\"track_title\"><a href=\"/artist/").append(e[0])
                    .append("\">").append(esc(e[1])).append("</a> - <a href=\"/track/").append(e[0]).append("\">")
                    .append(esc(e[2])).append("</a></div><div class=\"actions\"><span class=\"love\" id=\"love_")
                    .append(e[0]).append("\"></span></div></div>");
        }
        return out.append("</body></html>").toString();
    }

    /** Entries whose artist or title holds the query. */
    private List<String[]> matching(String query) {
        List<String[]> found = new ArrayList<String[]>();
        // Case-insensitive over artist and title joined by a space, so "adele hello" can match
        // across both, and an empty query matches every entry.
        String q = query.toLowerCase(Locale.ROOT);
        for (String[] e : catalogue) {
            if ((e[1] + " " + e[2]).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(e);
            }
        }
        return found;
    }

    /** Entries whose title starts with the query. */
    private List<String[]> startingWith(String query) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] e : catalogue) {
            // Title prefix only, ignoring case; an empty query matches every title.
            if (e[2].toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT))) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * Linear scan by exact id; the first row wins and null means none.
     */
    private String[] entry(String id) {
        for (String[] e : catalogue) {
            if (e[0].equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The last value of name in the query string, as PHP reads a repeated name, or "". */
    private static String param(String rawQuery, String name) {
        String value = "";
        if (rawQuery != null) {
            // Each later pair of the same name overwrites the earlier, so q=a&q=b gives b; the
            // name must be followed by =, so qq=x is not read as q.
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    value = decode(pair.substring(name.length() + 1));
                }
            }
        }
        return value;
    }

    private static String decode(String s) {
        // Turns + into a space and throws IllegalArgumentException on a malformed % escape.
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String input(String id, String value) {
        // The value is escaped for the double-quoted attribute; the id is used as given.
        return "<input type=\"hidden\" id=\"" + id + "\" value=\"" + esc(value) + "\">";
    }

    private static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped again: a<b gives
        // a&lt;b, not a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange exchange, String page) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of any
        // length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body stream ends the exchange.
        out.close();
    }
}
