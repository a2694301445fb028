package com.syteza.filemanager.httptest;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * Reads the JSON of a test response into the given type with Gson.
 */
class Convert {
    private static final Gson GSON = new Gson();

    private Convert() {
    }

    static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }
}
