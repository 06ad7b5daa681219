/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK since API 23): the members the SDK calls,
 * handed on to Apache httpclient 4.5. It honours the JVM's proxy system properties (http.proxyHost/Port), and the
 * client parameters set through getParams() (e.g. HttpClientParams.setRedirecting) apply to each request.
 * TLS goes through the JVM's/platform's default SSLSocketFactory with host name checking, not httpclient's
 * SSLConnectionSocketFactory (which clashes with the org.apache.http.conn.ssl classes android.jar still carries).
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory()).build()));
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

    /**
     * Android's AndroidHttpClient starts with redirects off and 60-second timeouts and refuses
     * requests made on the main thread; this stub starts from empty params, so unless the caller
     * sets them, a request follows redirects, keeps httpclient's default timeouts and may run on
     * any thread.
     */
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

    static final class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            Socket plain = super.connectSocket(timeout, socket, host, remote, local, context);
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    }
}
