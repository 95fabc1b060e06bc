/*
 * Stand-in for okhttputils' OkHttpUtils (the library is not served). get() and post() give a
 * builder with url and addParams; build().execute(callback) sends the request through okhttp 2.7.5
 * and hands the answer to the StringCallback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParams(String key, String val) {
            params.put(key, val);
            return this;
        }

        /**
         * Returns this same builder, where okhttputils returns a separate RequestCall object, so
         * execute here runs on the builder itself.
         */
        public RequestBuilder build() {
            return this;
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            final Request request;
            if (post) {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
                }
                request = new Request.Builder().url(url).post(form.build()).build();
            } else {
                HttpUrl.Builder u = HttpUrl.parse(url).newBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    u.addQueryParameter(p.getKey(), p.getValue());
                }
                request = new Request.Builder().url(u.build()).build();
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Request req, final IOException e) {
                    main.post(new Runnable() {
                        public void run() {
                            callback.onError(req, e);
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String body = response.body().string();
                    final boolean ok = response.isSuccessful();
                    main.post(new Runnable() {
                        public void run() {
                            if (ok) {
                                callback.onResponse(body);
                            } else {
                                callback.onError(request, new IOException("HTTP error"));
                            }
                        }
                    });
                }
            });
        }
    }
}
