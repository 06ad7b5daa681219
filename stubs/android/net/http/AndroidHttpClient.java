/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK since API 23): the members the SDK calls,
 * handed on to Apache httpclient 4.5. It honours the JVM's proxy system properties (http.proxyHost/Port), and the
 * client parameters set through getParams() (e.g. HttpClientParams.setRedirecting) apply to each request.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        client = builder.build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (request instanceof HttpRequestBase && ((HttpRequestBase) request).getConfig() == null) {
            ((HttpRequestBase) request).setConfig(HttpClientParamConfig.getRequestConfig(params));
        }
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
