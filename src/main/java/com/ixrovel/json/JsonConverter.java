/*
 * Pairs a type with its JSON form; only the reading direction can fail, as serialize declares no
 * exception.
 */
package com.ixrovel.json;

/**
 * Turns objects of a type into JSON objects and back.
 *
 * @param <T> the type converted
 */
public interface JsonConverter<T> {

    JsonObject serialize(T object);

    T deserialize(JsonObject json) throws JSONException;
}
