// Facade with the obfuscated name the app calls (MultipartBuilder), handing on to OkHttp 2.7.5.
package com.squareup.okhttp;

public final class af {
    public static final ae e = new ae(MultipartBuilder.FORM);

    private final MultipartBuilder builder = new MultipartBuilder();

    public af a(ae type) {
        builder.type(type.type);
        return this;
    }

    public af a(aa headers, ak body) {
        builder.addPart(headers.headers, body.body);
        return this;
    }

    public af a(String name, String value) {
        builder.addFormDataPart(name, value);
        return this;
    }

    public af a(String name, String filename, ak body) {
        builder.addFormDataPart(name, filename, body.body);
        return this;
    }

    public ak a() {
        return new ak(builder.build());
    }
}
