// Facade with the obfuscated names the app calls (Glide, RequestManager, DrawableRequestBuilder),
// handing on to Glide 3.7.0.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.e;

public class m {
    private final Glide glide;

    private m(Glide glide) {
        this.glide = glide;
    }

    public static m b(Context context) {
        return new m(Glide.get(context));
    }

    public static a c(Context context) {
        return new a(Glide.with(context));
    }

    public void k() {
        glide.clearMemory();
    }

    public void l() {
        glide.clearDiskCache();
    }

    public static class a {
        private final RequestManager manager;

        a(RequestManager manager) {
            this.manager = manager;
        }

        public b a(String url) {
            return new b(manager.load(url));
        }
    }

    public static class b {
        private DrawableRequestBuilder<String> request;

        b(DrawableRequestBuilder<String> request) {
            this.request = request;
        }

        public b a(e... transformations) {
            request = request.bitmapTransform(transformations);
            return this;
        }

        public void a(ImageView view) {
            request.into(view);
        }
    }
}
