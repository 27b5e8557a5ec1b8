/*
 * GoEarEngine fetches a search results page with Jsoup and turns each result into an Mp3Track.
 * Each track's link is a download action built from a number cut out of the result's first anchor.
 * resolveRedirect takes such a track, requests its listen page, then requests the link and returns
 * the last Location header of any non-200 reply as the playable address. suggest queries a
 * separate autocomplete service and hands the text to ResourceUtil for parsing; getName returns
 * the same label stored on each track.
 */
package unnamed;

import android.net.http.AndroidHttpClient;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreProtocolPNames;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class GoEarEngine implements Mp3Engine {

    @Override
    public final List<Mp3Track> search(String query) throws IOException, SocketTimeoutException, Mp3LibParsingException {
        // Stays null when the page has no result items, so callers get null rather than an empty
        // list in that case.
        List<Mp3Track> list = null;
        try {
            // The query is URL-encoded before it goes into the path, so "a b" is sent as "a+b".
            query = URLEncoder.encode(query, "UTF-8");
            String searchURL = String.format("http://www.goear.com/search/%s/?f=s", query);
            Document document = Jsoup.connect(searchURL).userAgent("Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16").get();
            // Only the li elements that are direct children of the results list are taken.
            Elements select = document.select("ol[class=board_list results_list] > li");
            if(select != null && select.size() != 0) {
                list = new ArrayList<Mp3Track>();
                for(int i = 0, len = select.size(); i < len; i++) {
                    Element li = select.get(i);
                    Element href = li.select("a").first();
                    String hrefValue = href.attr("href");
                    // An absolute href splits on "/" into the scheme, an empty piece, the host,
                    // then the path segments, so index 4 is the second path segment. A shorter
                    // href throws ArrayIndexOutOfBoundsException, and the generic catch below
                    // turns that into Mp3LibParsingException.
                    String goearNumber = hrefValue.split("/")[4];
                    String name = li.select("li > div > h4 > a").text();
                    String singer = li.select("li > div > li.description > a").text();
                    Mp3Track track = new Mp3Track();
                    track.name = name;
                    track.singer = singer;
                    track.number = goearNumber;
                    track.size = 1;
                    track.link = "http://www.goear.com/action/sound/get/" + goearNumber;
                    // The id comes from the link's hash, so two results with the same number get
                    // the same id.
                    track.id = track.link.hashCode();
                    track.engineName = "GoEar";                    
                    list.add(track);
                }
            }
        } catch(SocketTimeoutException e) {
            throw new SocketTimeoutException("GoEarMp3Engine TimeOut Error!");            
        } catch(IOException e) {
            throw new IOException("GoEarMp3Engine IOException Error!");
        } catch(Exception e) {
            // Any other failure, such as a missing element or a bad split, surfaces as
            // Mp3LibParsingException with the original message appended.
            throw new Mp3LibParsingException("GoEarMp3Engine Mp3LibParsingException Error!" + e.getMessage());
        }
        return list;
    }

    // Opens the track's listen page, then returns the redirect target of its download link, or "" if there is none.
    public static String resolveRedirect(Mp3Track track) {
        // Returned unchanged on any failure, on a 200 reply, or when no Location header is
        // present.
        String result = "";
        AndroidHttpClient httpClient;
        HttpGet request;
        try {
        	// The listen page is requested and its body ignored before the download link is
        	// requested; the two requests run in that order.
        	ResourceUtil.fetch("http://www.goear.com/listen/" + track.number);
            httpClient = AndroidHttpClient.newInstance("Android");
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
            request = new HttpGet(track.link);
        } catch(Exception e) {
            // Setup failures return here, before httpClient is assigned, so the finally block
            // below only ever sees a created client.
            return result;
        }
        try {
            HttpResponse response = httpClient.execute(request);
            // Any non-200 status is checked for Location headers, not only redirect codes.
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Header[] headers = response.getHeaders("location");
                if(headers != null && headers.length != 0) {
                    // When several Location headers are present, the last one wins.
                    result = headers[headers.length - 1].getValue();
                }
            }
        } catch(Exception e) {
        } finally {
            try {
                // The client is closed on every path after creation, and an error while closing is
                // swallowed.
                httpClient.close();
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    @Override
    public final List<String> suggest(String query) {
        // On any exception the empty list is returned, so a failed lookup never throws to the
        // caller.
        List<String> list = new ArrayList<String>();
        try {
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            String searchURL = String.format("http://suggestqueries.google.com/complete/search?oderby=viewCount&time=all_time&max-results=10&hl=en&ds=yt&client=youtube&hjon=t&cp=1&q=%s", encodedQuery);
            String response = ResourceUtil.fetch(searchURL);
            return ResourceUtil.parseSuggestions(response);
        } catch(Exception e) {
        }
        return list;
    }

    @Override
    public final String getName() {
        return "GoEar";
    }

}
