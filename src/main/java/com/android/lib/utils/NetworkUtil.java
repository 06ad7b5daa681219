package com.android.lib.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class NetworkUtil {
    private static HttpClient sCacheHttpClient;

    /**
     * The client of the file cache's queue on systems without a usable HttpURLConnection (before Honeycomb).
     */
    public static synchronized HttpClient getCacheHttpClient() {
        if (sCacheHttpClient == null) {
            sCacheHttpClient = HttpClientBuilder.create().useSystemProperties().build();
        }
        return sCacheHttpClient;
    }
}
