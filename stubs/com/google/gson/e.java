// Facade with the obfuscated name the app calls (Gson), handing on to gson 2.10.1.
package com.google.gson;

import java.lang.reflect.Type;

public class e {
    private final Gson gson = new Gson();

    public <T> T a(String json, Type t) {
        return gson.fromJson(json, t);
    }
}
