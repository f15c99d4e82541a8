// Small replacement for the HTTP helper library's entry point: the one request form the app uses.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

public class OkHttpUtils {
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
