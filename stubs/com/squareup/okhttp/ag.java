// Facade with the obfuscated name the app calls (OkHttpClient and Call), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

import java.io.IOException;

public final class ag {
    private final OkHttpClient client = new OkHttpClient();

    public b a(ai request) {
        return new b(client.newCall(request.request));
    }

    public static final class b {
        private final Call call;

        b(Call call) {
            this.call = call;
        }

        public void a(final l callback) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    callback.onFailure(new ai(request), e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    callback.onResponse(new ao(response));
                }
            });
        }
    }
}
