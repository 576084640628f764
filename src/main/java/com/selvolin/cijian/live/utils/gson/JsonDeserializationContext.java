package com.selvolin.cijian.live.utils.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Handed to a JsonDeserializer so it can turn nested elements of the JSON tree into objects
 * through the same configured pipeline.
 */
public interface JsonDeserializationContext {
    /**
     * 通过处理匹配的元素并将其转换为一个Java反序列化在使用类型的对象<code>JsonElement</code>.
     *
     * @param json    the data being deserialized into an object of type <code>typeOfT</code>
     * @param typeOfT The type of object the deserialized data should be turned into
     * @param <T>     the type of the desired object
     * @return an object of type T from the json. Returns null if <code>json</code> is null or if <code>json</code> is empty.
     * @throws JsonParseException if <code>json</code> is not in the expected format of <code>typeOfT</code>
     */
    <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
