/*
 * Performs a blocking HTTP GET and returns the response body as text, or null when the request
 * fails or the status is not 2xx. The one-argument form uses the default timeouts, 3 s to connect
 * and 6 s to read or write.
 */
package com.bd.dvrkit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NetUtil {
    public static final long CONNECT_TIMEOUT_MS = 3000;
    public static final long READ_TIMEOUT_MS = 6000;
    public static final long WRITE_TIMEOUT = 6000;

    public static String syncCall(String url, long connectTimeout, long readTimeout, long writeTimeout) {
        // A new client is built on each call with the given timeouts in milliseconds; execute
        // blocks the calling thread until a response arrives or a timeout ends it.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // try-with-resources closes the response on every path, non-2xx ones included.
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String syncCall(String url) {
        return syncCall(url, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, WRITE_TIMEOUT);
    }
}
