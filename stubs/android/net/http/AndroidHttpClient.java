/*
 * Stand-in for android.net.http.AndroidHttpClient, which the SDK 35 host no longer has: hands on
 * to Apache HttpClient 4.x, following the JVM's proxy settings and, like Android's, leaving
 * redirects to the caller. Plain http only: the host's own org.apache.http.conn.ssl classes
 * shadow HttpClient's.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    private final HttpParams params = new BasicHttpParams();
    private final CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
            .disableRedirectHandling().setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
                    .<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build()))
            .build();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(params, userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Only the user agent set on these params reaches requests, copied in by execute; other
     * settings here are ignored, unlike Android's, whose getParams are the client's own.
     */
    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        request.setHeader("User-Agent", HttpProtocolParams.getUserAgent(params));
        return client.execute(request);
    }

    public void close() throws IOException {
        client.close();
    }
}
