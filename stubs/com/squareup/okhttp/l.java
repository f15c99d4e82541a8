// Facade with the obfuscated name the app calls (Callback), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

import java.io.IOException;

public interface l {
    void onFailure(ai request, IOException e);

    void onResponse(ao response) throws IOException;
}
