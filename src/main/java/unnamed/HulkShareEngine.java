/*
 * HulkShareEngine fetches a mobile search page with Jsoup and reads each result from hidden input
 * fields keyed by the result's numeric prefix. Each li's id yields that prefix, which then selects
 * the title, file id, image, player link and duration inputs. Items without a file id are skipped,
 * and the rest become Mp3Tracks with three icon sizes derived from one image URL. suggest queries
 * the site's autocomplete endpoint and hands the text to ResourceUtil.
 */
package unnamed;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class HulkShareEngine implements Mp3Engine {

    @Override
    public final List<Mp3Track> search(String query) throws IOException, SocketTimeoutException, Mp3LibParsingException {
        // The list stays empty when li elements exist but none carries a file id. It is replaced
        // by null when the page has no li at all.
        List<Mp3Track> list = new ArrayList<Mp3Track>();
        try {
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            String baseURL = "http://old.hulkshare.com/search.php?q=%s&mobile_ajax=1&per_page=20&rows_total=3470&rows_show=20&page=1&p=1";
            String searchURL = String.format(baseURL, encodedQuery);
            Document document = Jsoup.connect(searchURL).userAgent("Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16").get();
            // Every li on the page is read; the file id check below drops those that are not
            // results.
            Elements select = document.select("li");
            if(select == null || select.size() == 0) {
                return null;
            }
            Mp3Track track;
            Iterator<Element> iterator = select.iterator();
            while(iterator.hasNext()) {
                Element element = iterator.next();
                String idText = element.attr("id");
                if(!ResourceUtil.isBlank(idText)) {
                    // An id such as "row_123" gives "123", which becomes the prefix for inputs
                    // like "123_title". An id with no "_" throws here and aborts the whole search
                    // as Mp3LibParsingException.
                    idText = idText.split("_")[1];
                }
                String title = element.select("input#" + idText + "_title").attr("value");
                String id = element.select("input#" + idText + "_file_id").attr("value");
                // Other list items on the page, such as navigation, carry no file id.
                if(ResourceUtil.isBlank(id)) {
                    continue;
                }
                String image650 = element.select("input#" + idText + "_file_image").attr("value");
                String playerLink = element.select("input#" + idText + "_player_link").attr("value");
                String duration = element.select("input#" + idText + "_duration").attr("value");
                track = new Mp3Track();
                // parseInt and parseDouble throw on non-numeric values, and this aborts the whole
                // search instead of skipping one item.
                track.id = Integer.parseInt(id);
                track.name = title;
                track.engineName = "HulkShare";
                track.duration = Double.parseDouble(duration);
                track.link = playerLink + "?d=1";
                // number holds the id prefix, not the file id stored in id.
                track.number = idText;                
                track.largeIconUrl = image650;
                // The smaller icons replace every "648" in the large image URL, so a path segment
                // 648x648 becomes 120x120 or 78x78. A URL without "648" gives three identical
                // icons.
                track.mediumIconUrl = image650.replace("648","120");
                track.smallIconUrl = image650.replace("648","78");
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

    @Override
    public final List<String> suggest(String query) {
        // On any exception the empty list is returned instead of an error.
        List<String> list = new ArrayList<String>();
        try {
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            String searchURL = String.format("http://www.hulkshare.com/ajax/autocomplete.php?q=%s&n=7&type=disabled", encodedQuery);
            String response = ResourceUtil.fetch(searchURL);
            return ResourceUtil.parseHulkSuggestions(response);
        } catch(Exception e) {
        }
        return list;
    }

    @Override
    public final String getName() {
        return "HulkShare";
    }

}
