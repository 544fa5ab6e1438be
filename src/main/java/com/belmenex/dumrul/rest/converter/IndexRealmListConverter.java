/*
 * Gson adapter that turns a JSON array into a RealmList of Index objects and back, so a list of
 * plain values can be stored in Realm. Reading wraps each element in a new Index, and writing
 * emits each stored string as a JSON string.
 */
package com.belmenex.dumrul.rest.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belmenex.dumrul.rest.model.Index;

import io.realm.RealmList;

import java.lang.reflect.Type;

public class IndexRealmListConverter implements JsonSerializer<RealmList<Index>>, JsonDeserializer<RealmList<Index>> {

    @Override
    public RealmList<Index> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RealmList<Index> indices = new RealmList<Index>();

        // getAsJsonArray throws IllegalStateException when json is not an array, such as an
        // object.
        JsonArray indiceArray = json.getAsJsonArray();
        for (JsonElement jsonElement : indiceArray) {
            Index index = new Index();
            // Primitives keep their plain text (5 becomes "5"), while nested objects or arrays
            // keep their JSON text.
            index.setIndex(jsonElement.isJsonPrimitive() ? jsonElement.getAsString() : jsonElement.toString());
            indices.add(index);
        }

        return indices;
    }

    @Override
    public JsonElement serialize(RealmList<Index> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray array = new JsonArray();

        for (Index index : src) {
            // Values are written back as JSON strings, so a number read in as 5 comes out as "5".
            array.add(index.getIndex());
        }

        return array;
    }
}
