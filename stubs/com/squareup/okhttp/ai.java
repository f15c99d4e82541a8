// Facade with the obfuscated name the app calls (Request and its Builder), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

public final class ai {
    final Request request;

    ai(Request request) {
        this.request = request;
    }

    public String d() {
        return request.toString();
    }

    public static final class a {
        private final Request.Builder builder = new Request.Builder();

        public a a(String url) {
            builder.url(url);
            return this;
        }

        public a a(ak body) {
            builder.post(body.body);
            return this;
        }

        public ai d() {
            return new ai(builder.build());
        }
    }
}
