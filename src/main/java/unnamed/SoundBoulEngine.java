/*
 * SoundBoulEngine fetches a search page with Jsoup and turns each track list item into an
 * Mp3Track. The name and singer come from the last and first anchors of the title block. The
 * download link is built from an id read out of a span's id attribute. suggest queries an external
 * autocomplete service and hands the text to ResourceUtil.
 */
package unnamed;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class SoundBoulEngine implements Mp3Engine {

    @Override
    public final List<Mp3Track> search(String query) throws IOException, SocketTimeoutException, Mp3LibParsingException {
        // Stays null when the page has no track items, so callers get null rather than an empty
        // list.
        List<Mp3Track> list = null;
        try {
            query = URLEncoder.encode(query, "UTF-8");
            String searchURL = String.format("http://soundowl.com/search?q=%s", query);
            Document document = Jsoup.connect(searchURL).userAgent("Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16").get();
            Elements select = document.select("div.track_list_item");
            if(select != null && select.size() != 0) {
                list = new ArrayList<Mp3Track>();
                for(int i = 0, len = select.size(); i < len; i++) {
                    Element element = select.get(i);
                    // The last anchor in the title block is the name and the first is the singer,
                    // so with one anchor both are the same. With no anchor, last() returns null
                    // and the NullPointerException aborts the search as Mp3LibParsingException.
                    String name = element.select("div.track_title").select("a").last().text();
                    String singer = element.select("div.track_title").select("a").first().text();
                    // An id such as "love_123" gives "123", which makes a link ending "/123.mp3".
                    // A missing or underscore-free id throws here and aborts the whole search.
                    String theID = element.select("div.actions").select("span.love").attr("id").split("_")[1];
                    Mp3Track track = new Mp3Track();
                    track.name = name;
                    track.link = "http://dl.soundowl.com/" + theID + ".mp3";
                    track.singer = singer;
                    track.id = track.link.hashCode();
                    list.add(track);
                    // The track is already in the list, but the list holds the same object, so the
                    // name set here still shows.
                    track.engineName = "SoundBoul";
                }
            }
        } catch(SocketTimeoutException e) {
            throw new SocketTimeoutException("SoundBowlMp3Engine TimeOut Error!");            
        } catch(IOException e) {
            throw new IOException("SoundBowlMp3Engine IOException Error!");
        } catch(Exception e) {
            throw new Mp3LibParsingException("SoundBowlMp3Engine Mp3LibParsingException Error!" + e.getMessage());
        }
        return list;
    }

    @Override
    public final List<String> suggest(String query) {
        // On any exception the empty list is returned instead of an error.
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
        return "SoundBoul";
    }

}
