package com.selvolin.cijian.live.utils.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom conversion from a JsonElement to T. typeOfT carries the full generic type, and nested
 * values should be deserialized through the supplied context.
 */
public interface JsonDeserializer<T> {

    /**
     * 通过处理匹配的元素并将其转换为一个Java反序列化在使用类型的对象<code>JsonElement</code>.
     * @param json The Json data being deserialized
     * @param typeOfT The type of the Object that is being deserialized
     * @param context  Context for deserialization that is passed to a custom deserializer during invocation of its {@link JsonDeserializer#deserialize deserialize}
     * @return A deserialized object of the typeOfT that is constructed from the JsonElement. Returns null if  <code>json</code> is null or if <code>json</code> is empty.
     * @throws JsonParseException if json is not in the expected format of  typeOfT
     */
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
