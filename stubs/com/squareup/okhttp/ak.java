// Facade with the obfuscated name the app calls (RequestBody), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

import java.io.File;

public final class ak {
    final RequestBody body;

    ak(RequestBody body) {
        this.body = body;
    }

    public static ak a(ae contentType, File file) {
        return new ak(RequestBody.create(contentType.type, file));
    }

    public static ak a(ae contentType, String content) {
        return new ak(RequestBody.create(contentType.type, content));
    }
}
