// Facade with the obfuscated name the app calls (TypeToken): new a<X>(){}.getType() gives X,
// read from the anonymous subclass's type argument.
package com.google.gson.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a<T> {
    private final Type type;

    protected a() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
