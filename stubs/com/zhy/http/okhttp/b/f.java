// Small replacement for the HTTP helper's string callback, with the obfuscated names the app calls.
// onBefore runs on the caller's thread; onResponse/onError then onAfter on the main thread.
package com.zhy.http.okhttp.b;

import com.squareup.okhttp.Request;

public abstract class f {
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public void inProgress(float progress) {
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
