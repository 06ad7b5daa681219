/*
 * Runs each call on a shared pool of daemon threads and makes a blocking POST with 15-second
 * connect and read timeouts. The body then goes back to the main looper, where deliver parses it
 * and picks onSuccess or onFail. Subclasses override those two hooks to receive the outcome; the
 * base ones only log. When a WXTokenParser is given, it takes over reading the parsed object
 * instead of the envelope rules. The Context argument is not kept.
 */
package com.zenvivel.hgame.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvivel.hgame.model.InputBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;

/**
 * One API call: POSTs the input's form to the URL off the main thread and answers on the main looper. The reply is
 * the {code, message, data} envelope parsed into the class, code 0 being success; with a WXTokenParser it is
 * WeChat's bare token JSON ({errcode, errmsg} on error). A network error gives onFail(-1, ...).
 */
public class ApiRequest<T> {

    private static final String TAG = "ApiRequest";
    private static final int TIMEOUT_MS = 15000;
    private static final Gson GSON = new Gson();
    /**
     * A cached pool starts threads as calls arrive and reuses idle ones; daemon threads do not
     * hold the process open while calls are pending.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final WXTokenParser mParser;

    public ApiRequest(Context context) {
        this(context, null);
    }

    public ApiRequest(Context context, WXTokenParser parser) {
        this.mParser = parser;
    }

    protected void onSuccess(T response) {
        LOG.d(TAG, "success: " + response);
    }

    protected void onFail(int code, String message, String data) {
        LOG.d(TAG, "fail " + code + ": " + message);
    }

    public void callApi(final String url, final InputBuilder input, final Class<T> clazz) {
        // Created on the calling thread but bound to the main looper, so both outcomes run on the
        // main thread whichever thread called callApi.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(url, input);
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // fail data here is never null.
                    final String error = String.valueOf(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFail(-1, "网络连接失败", error);
                        }
                    });
                    // Returning here means a failed request posts only the failure, never a
                    // deliver as well.
                    return;
                }
                final String reply = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(reply, clazz);
                    }
                });
            }
        });
    }

    private void deliver(String body, Class<T> clazz) {
        JsonObject reply;
        try {
            // A reply that is not a JSON object, such as a bare array or plain text, lands in the
            // catch and becomes onFail(-1, ...) with the raw body as data.
            reply = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            onFail(-1, "数据解析失败", body);
            return;
        }
        // With a parser the envelope rules below are skipped entirely.
        if (mParser != null) {
            mParser.deliver(this, reply, body, clazz);
            return;
        }
        // A missing code reads as -1, so a reply without one fails; on code 0 the whole object
        // goes to Gson, so the class must declare the envelope fields it needs.
        int code = reply.has("code") ? reply.get("code").getAsInt() : -1;
        if (code == 0) {
            onSuccess(GSON.fromJson(reply, clazz));
        } else {
            // The fail data is null when absent or JSON null, the bare text of a primitive (x
            // rather than "x"), or the JSON text of an object or array.
            JsonElement data = reply.get("data");
            onFail(code, text(reply, "message"), data == null || data.isJsonNull() ? null
                    : data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String post(String url, InputBuilder input) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The InputBuilder supplies the form as an HttpEntity whose content type becomes the
            // request's Content-Type header.
            HttpEntity entity = input.buildEntity();
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            int status = connection.getResponseCode();
            // Only 2xx statuses are read; e.g. 404 gives 404 / 100 = 4, throws IOException("HTTP
            // 404"), and callApi reports it as a network failure.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs after success and after every throw, so each connection is released.
            connection.disconnect();
        }
    }

    /**
     * WeChat's token reply is the bare token JSON; an error is {errcode, errmsg}.
     */
    public static class WXTokenParser {

        <T> void deliver(ApiRequest<T> request, JsonObject reply, String body, Class<T> clazz) {
            // A reply without errcode counts as success (0); any non-zero errcode fails with
            // errmsg as the message and the raw body as the data.
            int errcode = reply.has("errcode") ? reply.get("errcode").getAsInt() : 0;
            if (errcode != 0) {
                request.onFail(errcode, text(reply, "errmsg"), body);
            } else {
                request.onSuccess(GSON.fromJson(reply, clazz));
            }
        }
    }
}
