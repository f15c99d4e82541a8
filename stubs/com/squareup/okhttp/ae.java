// Facade with the obfuscated name the app calls (MediaType), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

public final class ae {
    final MediaType type;

    ae(MediaType type) {
        this.type = type;
    }

    public static ae a(String string) {
        return new ae(MediaType.parse(string));
    }
}
