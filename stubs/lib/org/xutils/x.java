// Stand-in for the xUtils3 library (org.xutils), which no registry serves: only the members this app
// calls, real HTTP through HttpURLConnection.
package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class x {

    private static Application app;
    private static final Http http = new Http();

    public static Application app() {
        return app;
    }

    public static Http http() {
        return http;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    /**
     * Runs each request on a background thread and delivers the result and onFinished on the main looper.
     */
    public static class Http {
        // daemon threads: a pending request never keeps the JVM alive
        private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        });

        /**
         * Returns nothing in this stub, while xUtils3's post and get return a Cancelable; with no
         * way to cancel here, onCancelled is never called.
         */
        public void post(RequestParams params, Callback.CommonCallback<String> callback) {
            send("POST", params, callback);
        }

        public void get(RequestParams params, Callback.CommonCallback<String> callback) {
            send("GET", params, callback);
        }

        private void send(final String method, final RequestParams params, final Callback.CommonCallback<String> callback) {
            final Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                String result = null;
                Throwable error = null;
                try {
                    result = execute(method, params);
                } catch (Throwable e) {
                    error = e;
                }
                final String r = result;
                final Throwable ex = error;
                handler.post(() -> {
                    try {
                        if (ex == null) {
                            callback.onSuccess(r);
                        } else {
                            // onError always receives isOnCallback false in this stub, and an
                            // exception thrown by onSuccess is not passed to onError but leaves
                            // the posted task after onFinished runs; in xUtils3 such an exception
                            // reaches onError with isOnCallback true.
                            callback.onError(ex, false);
                        }
                    } finally {
                        callback.onFinished();
                    }
                });
            });
        }

        private String execute(String method, RequestParams params) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(params.uri).openConnection();
            try {
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method);
                for (Map.Entry<String, String> header : params.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (method.equals("POST")) {
                    if (params.asJsonContent) {
                        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    }
                    byte[] body = params.bodyContent == null ? new byte[0] : params.bodyContent.getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new HttpException(code, conn.getResponseMessage());
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                in.close();
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        }
    }
}
