/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK since API 23): the members the game
 * page's icon downloads call. A request runs on java.net.HttpURLConnection (it honours the JVM's http proxy
 * settings) and its answer is handed back as an Apache HttpResponse.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();
    private final List<HttpURLConnection> open = new ArrayList<HttpURLConnection>();

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        synchronized (open) {
            open.add(connection);
        }
        connection.setRequestMethod(request.getMethod());
        connection.setInstanceFollowRedirects(HttpClientParams.isRedirecting(params));
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        for (Header header : request.getAllHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        int status = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
        InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (content != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(content);
            entity.setContentLength(connection.getContentLengthLong());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
        }
        return response;
    }

    public void close() {
        synchronized (open) {
            for (HttpURLConnection connection : open) {
                connection.disconnect();
            }
            open.clear();
        }
    }
}
