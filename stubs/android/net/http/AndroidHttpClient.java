/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK since API 23): the members the game
 * page's icon downloads call, handed on to Apache httpclient 4.5 (it honours the JVM's http proxy settings).
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final SystemDefaultHttpClient delegate = new SystemDefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
        }
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
