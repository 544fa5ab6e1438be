/*
 * Static helpers that convert between JSON text, Gson trees and Java objects, all through one
 * shared Gson instance. The path helpers walk nested objects key by key through getValue. The
 * typed variants narrow that result to an array, object or string, returning null when the path is
 * missing or the type differs. The String overloads parse first and then delegate to the
 * JsonObject overloads.
 */
package com.belmenex.dumrul;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belmenex.dumrul.rest.converter.IndexRealmListConverter;
import com.belmenex.dumrul.rest.model.Index;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * Built once in the static block and used by every conversion here, so the RealmList<Index>
     * adapter applies wherever such a field appears.
     */
    private static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new TypeToken<RealmList<Index>>(){}.getType(), new IndexRealmListConverter());
        gson = gsonBuilder.create();
    }

    /**
     * Parses json into an object, sets key to value (replacing an existing key) and serializes it
     * back. Input that parses to null makes addProperty throw.
     */
    public static String addPropertyToJsonString(String json, String key, String value) {
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        jsonObject.addProperty(key, value);
        return gson.toJson(jsonObject);
    }

    /**
     * True whenever the path exists, including when its value is JSON null, since getValue returns
     * JsonNull rather than null in that case.
     */
    public static boolean contains(String json, String... keys) {
        JsonElement value = getValue(json, keys);
        return value != null;
    }

    public static <T> String convertArrayListToJson(List<T> data) {
        return gson.toJson(data);
    }

    /**
     * Converts each element with clazz. If any element fails, the whole result is null rather than
     * a partial list. An empty array yields an empty list.
     */
    public static <T> List<T> convertJsonArrayToList(JsonArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            for (JsonElement jsonElement : jsonArray) {
                T object = gson.fromJson(jsonElement, clazz);
                list.add(object);
            }
            return list;
        } catch (Exception e) {
            return null;
        }

    }

    public static <T> T convertJsonToObject(String json, Class<T> clazz) {
        T object = gson.fromJson(json, clazz);
        return object;
    }

    /**
     * Returns null for an index past the end or a primitive element. A negative index throws from
     * get, and a nested array or JSON null element throws from getAsJsonObject.
     */
    public static JsonObject getJsonObjectFromArray(JsonArray jsonArray, int index) {
        if (index >= jsonArray.size()) return null;
        JsonElement jsonElement = jsonArray.get(index);
        if (jsonElement.isJsonPrimitive()) return null;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        return jsonObject;
    }

    /**
     * Only primitives are returned, as text: a number 5 gives "5" and true gives "true". Objects,
     * arrays, JSON null and indexes past the end give null.
     */
    public static String getStringValueFromArray(JsonArray jsonArray, int index) {
        if (index >= jsonArray.size()) return null;
        JsonElement jsonElement = jsonArray.get(index);
        if (jsonElement.isJsonPrimitive()) return jsonElement.getAsString();
        return null;
    }

    /**
     * Parses the json and follows the keys through nested objects,
     * e.g. keys A, B, C return the value at A.B.C, or null if any step is missing.
     */
    public static JsonElement getValue(String json, String... keys) {
        if (json == null) return null;
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        if (jsonObject == null) return null;
        return getValue(jsonObject, keys);
    }

    /**
     * Gson returns null for a null json string and the JsonObject overload then returns null, so
     * these String overloads also yield null for null input.
     */
    public static JsonArray getValueAsJsonArray(String json, String... keys) {
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        return getValueAsJsonArray(jsonObject, keys);
    }

    public static JsonObject getValueAsJsonObject(String json, String... keys) {
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        return getValueAsJsonObject(jsonObject, keys);
    }

    public static String getValueAsString(String json, String... keys) {
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        return getValueAsString(jsonObject, keys);
    }

    public static boolean contains(JsonObject jsonObject, String... keys) {
        JsonElement value = getValue(jsonObject, keys);
        return value != null;
    }

    /**
     * Returns null for a missing path or a value that is not an array; a type mismatch never
     * throws.
     */
    public static JsonArray getValueAsJsonArray(JsonObject jsonObject, String... keys) {
        JsonElement jsonElement = getValue(jsonObject, keys);
        if (jsonElement == null) return null;
        if (!jsonElement.isJsonArray()) return null;
        return jsonElement.getAsJsonArray();
    }

    /**
     * Follows the keys through nested objects, e.g. keys A, B, C return the
     * value at A.B.C, or null if any step is missing or not an object.
     */
    public static JsonElement getValue(JsonObject jsonObject, String... keys) {
        if (jsonObject == null) return null;
        JsonObject tempJsonObject = jsonObject;
        JsonElement jsonElement = null;
        for (String key : keys) {
            // From the second key on, the previous value must be an object to descend into. For
            // keys a, b and json {"a":1}, the loop returns null at b.
            if (jsonElement != null) {
                if (!jsonElement.isJsonObject()) return null;
                tempJsonObject = jsonElement.getAsJsonObject();
            }
            // A key mapped to JSON null yields JsonNull, not null, which is returned when it is
            // the last key. With no keys at all the loop never runs and the result is null.
            if (tempJsonObject.get(key) == null) return null;
            jsonElement = tempJsonObject.get(key);
        }
        return jsonElement;
    }

    public static JsonObject getValueAsJsonObject(JsonObject jsonObject, String... keys) {
        JsonElement jsonElement = getValue(jsonObject, keys);
        if (jsonElement == null) return null;
        if (!jsonElement.isJsonObject()) return null;
        return jsonElement.getAsJsonObject();
    }

    /**
     * Primitives come back as text, for example 3 as "3"; objects, arrays and JSON null give null.
     */
    public static String getValueAsString(JsonObject jsonObject, String... keys) {
        JsonElement jsonElement = getValue(jsonObject, keys);
        if (jsonElement == null) return null;
        if (jsonElement.isJsonPrimitive()) return jsonElement.getAsString();
        return null;
    }

    /**
     * Parsing happens outside the try, so malformed json propagates Gson's exception to the
     * caller. Null json parses to null, the loop then throws inside the try, and the method
     * returns null. An element that fails conversion also gives null.
     */
    public static <T> List<T> convertJsonArrayToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        JsonArray jsonArray = gson.fromJson(json, JsonArray.class);
        try {
            for (JsonElement jsonElement : jsonArray) {
                T object = gson.fromJson(jsonElement, clazz);
                list.add(object);
            }
            return list;
        } catch (Exception e) {
            return null;
        }

    }
}
