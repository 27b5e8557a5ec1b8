/*
 * The contract that every search site implements. SearchHub keeps one of them as its current
 * engine and asks it for tracks and suggestions.
 */
package unnamed;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * A site that the SDK searches: its tracks, its query suggestions and its name.
 */
public interface Mp3Engine {

    /**
     * Network and markup failures come back as checked exceptions. suggest declares none.
     */
    List<Mp3Track> search(String query) throws IOException, SocketTimeoutException, Mp3LibParsingException;

    List<String> suggest(String query);

    String getName();
}
