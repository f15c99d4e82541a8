// Facade with the obfuscated name the app calls (Response and its body), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

import java.io.IOException;

public final class ao {
    private final Response response;

    ao(Response response) {
        this.response = response;
    }

    public int c() {
        return response.code();
    }

    public a h() {
        return new a(response.body());
    }

    public static final class a {
        private final ResponseBody body;

        a(ResponseBody body) {
            this.body = body;
        }

        public String g() throws IOException {
            return body.string();
        }
    }
}
