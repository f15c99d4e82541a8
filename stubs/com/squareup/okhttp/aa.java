// Facade with the obfuscated name the app calls (Headers), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

public final class aa {
    final Headers headers;

    aa(Headers headers) {
        this.headers = headers;
    }

    public static aa a(String... namesAndValues) {
        return new aa(Headers.of(namesAndValues));
    }
}
