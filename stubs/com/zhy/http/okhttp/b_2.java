// Small replacement for the HTTP helper's post-string builder, with the obfuscated names the app
// calls, on the OkHttp facade: the request is enqueued off the main thread and the callback is
// answered on the main looper.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.ae;
import com.squareup.okhttp.ag;
import com.squareup.okhttp.ai;
import com.squareup.okhttp.ak;
import com.squareup.okhttp.ao;
import com.squareup.okhttp.l;
import com.zhy.http.okhttp.b.f;

import java.io.IOException;

public class b_2 {
    private static final ag client = new ag();

    private ae mediaType;
    private String url;
    private String content;

    public static b_2 e() {
        return new b_2();
    }

    public b_2 a(ae mediaType) {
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
        return new a(new ai.a().a(url).a(ak.a(mediaType, content)).d());
    }

    public static class a {
        private final ai request;

        a(ai request) {
            this.request = request;
        }

        public void b(final f callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            callback.onBefore(request);
            client.a(request).a(new l() {
                @Override
                public void onFailure(ai failed, IOException e) {
                    error(e);
                }

                @Override
                public void onResponse(ao response) {
                    final String body;
                    try {
                        body = response.h().g();
                    } catch (IOException e) {
                        error(e);
                        return;
                    }
                    if (response.c() >= 400) {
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
