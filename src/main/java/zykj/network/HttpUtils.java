/*
 * Performs GET requests and form-encoded POST requests with HttpURLConnection. doGet and doPost
 * both go through request. request opens the connection on a new thread, writes the body for POST,
 * checks the status and reads the body with readAll. It then posts the outcome through the shared
 * main-looper Handler. Non-2xx statuses become an IOException, so they take the same error path as
 * network failures.
 */
package zykj.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests run on their own thread; the answer comes back on the main thread: the body of a 2xx
 * answer to onFinish, anything else to onError.
 */
public class HttpUtils {
    /**
     * One Handler bound to the main looper is shared by all requests, and posting through it moves
     * callbacks off the worker thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void doGet(Context context, String url, HttpCallbackStringListener listener) {
        request(url, false, null, listener);
    }

    /**
     * The params are sent form-encoded; null sends an empty body.
     */
    public static void doPost(Context context, String url, HttpCallbackStringListener listener, Map<String, Object> params) {
        request(url, true, params, listener);
    }

    /**
     * Joins key=value pairs with '&', URL-encoding both sides as UTF-8 after String.valueOf on the
     * value. For example {name: "a b"} gives name=a+b, and a null or empty map gives "". Pair
     * order follows the map's iteration order.
     */
    private static String formEncode(Map<String, Object> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static void request(final String url, final boolean post, final Map<String, Object> params,
                                final HttpCallbackStringListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Without these 15 s limits a stalled server could hold the worker thread. A
                    // timeout throws, and the exception reaches onError.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (post) {
                        connection.setRequestMethod("POST");
                        // Output must be enabled before getOutputStream, and the body must be
                        // written before getResponseCode sends the request.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(formEncode(params).getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Any status outside 200–299, such as 404 or 500, is thrown here, so the catch
                    // below reports it with the code and URL in the message.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                    final String response = readAll(connection.getInputStream());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    // Failures from the URL, connecting, writing, a bad status or reading all
                    // arrive here. e is final so that the main-thread Runnable can capture it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    // connection is null only if building the URL or opening the connection
                    // failed. disconnect runs once the callback is posted, without waiting for it
                    // to run.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes all bytes at once.
     * A multi-byte UTF-8 character split across two chunks therefore still decodes correctly.
     */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
