// Small replacement for the HTTP helper's post-string builder, with the obfuscated names the app
// calls, on OkHttp: the request is enqueued off the main thread and the callback is
// answered on the main looper.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.b.f;

import java.io.IOException;

public class b_2 {
    private static final OkHttpClient client = new OkHttpClient();

    private MediaType mediaType;
    private String url;
    private String content;

    public static b_2 e() {
        return new b_2();
    }

    public b_2 a(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public b_2 c(String url) {
        this.url = url;
        return this;
    }

    public b_2 a(String content) {
        this.content = content;
        return this;
    }

    public a a() {
        return new a(new Request.Builder().url(url).post(RequestBody.create(mediaType, content)).build());
    }

    public static class a {
        private final Request request;

        a(Request request) {
            this.request = request;
        }

        public void b(final f callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            callback.onBefore(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request failed, IOException e) {
                    error(e);
                }

                @Override
                public void onResponse(Response response) {
                    final String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        error(e);
                        return;
                    }
                    if (response.code() >= 400) {
                        error(new RuntimeException(body));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                            callback.onAfter();
                        }
                    });
                }

                private void error(final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(request, e);
                            callback.onAfter();
                        }
                    });
                }
            });
        }
    }
}
