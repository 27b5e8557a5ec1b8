/*
 * Mp3SkullEngine fetches a results page with Jsoup using a desktop user agent and turns up to 25
 * song blocks into Mp3Tracks. The display name is trimmed out of each block's text, and the link
 * is the href of its Download anchor. encodeFileName rebuilds a track link so that its last path
 * segment is percent-encoded exactly once. suggest cuts the first JavaScript array out of an
 * autocomplete response and splits it into words.
 */
package unnamed;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class Mp3SkullEngine implements Mp3Engine {

    @Override
    public final List<Mp3Track> search(String query) throws IOException, SocketTimeoutException, Mp3LibParsingException {
        List<Mp3Track> list = new ArrayList<Mp3Track>();
        try {
            query = URLEncoder.encode(query, "UTF-8");
            String searchURL = String.format("http://mp3skull.com/mp3/%s.html", query);
            Document document = Jsoup.connect(searchURL).userAgent("Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2").get();
            Elements select = document.select("div#song_html");
            if(select == null || select.size() == 0) {
                // Null, not an empty list, when the page has no song blocks.
                return null;
            }
            int len;
            // Pages with up to 25 blocks are read whole, and anything from 26 on is capped at 25
            // blocks.
            if(select.size() < 26) {
                len = select.size();
            } else {
                len = 25;
            }
            for(int i = 0; i < len; i++) {
                Element div = select.get(i);
                Mp3Track track;
                String songBitrate = div.select("div.left").text();
                String name = div.select("div[id=right_song]").text();
                if(!ResourceUtil.isBlank(name)) {
                    // For "12 - Artist Song mp3 4.5 mb", the first "-" is at 3, so substring(4)
                    // gives " Artist Song mp3 4.5 mb". Cutting at " mp3" then leaves " Artist
                    // Song", with its leading space kept.
                    int beginName = name.indexOf("-");
                    if(beginName != -1) {
                        name = name.substring(beginName + 1);
                    }
                    if(name.contains(" mp3")) {
                        name = name.substring(0, name.indexOf(" mp3"));
                    }
                }
                String singer = "";
                String album = "";
                String link = null;
                Elements a = div.select("a[href]");
                // If several anchors read "Download", the last one wins. Spaces in its href are
                // replaced with %20.
                for(Element anchor : a) {
                    if(anchor.text().equals("Download")) {
                        link = anchor.attr("href").replace(" ", "%20");
                    }
                }
                // An entry without a Download link has nothing to play or save.
                if(link == null) {
                    continue;
                }
                track = new Mp3Track();
                track.name = name;
                track.link = link;
                track.singer = singer;
                track.album = album;
                // The id is the hash of the link, so identical links produce identical ids.
                track.id = track.link.hashCode();
                track.engineName = "Mp3Skull";
                list.add(track);
            }
        } catch(SocketTimeoutException e) {
            throw new SocketTimeoutException("GoEarMp3Engine TimeOut Error!");            
        } catch(IOException e) {
            throw new IOException("GoEarMp3Engine IOException Error!");
        } catch(Exception e) {
            throw new Mp3LibParsingException("GoEarMp3Engine Mp3LibParsingException Error!" + e.getMessage());
        }
        return list;
    }

    /**
     * For a link ending "My%20Song.mp3", decoding gives "My Song.mp3" and encoding gives
     * "My+Song.mp3", and the replace turns that into "My%20Song.mp3". Decoding also turns a
     * literal "+" into a space, so "A+B.mp3" ends as "A%20B.mp3". A link with no "/" is treated as
     * one last segment, a null link returns null, and a decode failure returns the link unchanged.
     */
    public static String encodeFileName(Mp3Track track) {
        String link = track.link;
        if(link != null) {
            int i = link.lastIndexOf("/");
            String firstPart = link.substring(0, i + 1);
            String lastPart = link.substring(i + 1);
            try {
                lastPart = URLEncoder.encode(URLDecoder.decode(lastPart, "UTF-8"), "UTF-8").replace("+", "%20");
                link = firstPart + lastPart;
            } catch(Exception e) {
                return track.link;
            }
        }
        return link;

    }
    
    @Override
    public final List<String> suggest(String query) {
        String end = "";
        try {
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            String searchURL = "http://ac1.mp3skull.com/autocomplete/get.php?q=" + encodedQuery;
            String response = ResourceUtil.fetch(searchURL);
            // The +10 skips the ten characters of "new Array(", so the text between it and the
            // start of the second array is kept. For "new Array('a','b'), new Array(" that text is
            // "'a','b'".
            end = response.substring(response.indexOf("new Array(") + 10, response.indexOf("), new Array("));
        } catch(Exception e) {
        }
        // When the fetch or the cut fails, end stays empty, so the result is a one-element list
        // holding an empty string. Arrays.asList returns a fixed-size list.
        end = end.replaceAll("'", "");
        return Arrays.asList(end.split(","));
    }

    @Override
    public final String getName() {
        return "Mp3Skull";
    }

}
