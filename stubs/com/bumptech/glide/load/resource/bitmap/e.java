// Facade with the obfuscated name the app extends (BitmapTransformation), handing on to Glide 3.7.0.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;

public abstract class e extends BitmapTransformation {
    public e(Context context) {
        super(context);
    }
}
