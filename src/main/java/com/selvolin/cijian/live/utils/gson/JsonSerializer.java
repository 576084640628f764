package com.selvolin.cijian.live.utils.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 序列化本地类处理的类型。
 */
public interface JsonSerializer<T> {

    /**
     * 使用<code>src</code>转换为Json树表示的数据模型。
     *
     * @param src The object that needs to be converted to Json.
     * @param typeOfSrc The actual type (fully generalized type information) of the <code>src</code> object.
     * @param context Context for serialization that is passed to a custom serializer during invocation of its{@code JsonSerializer} for serializing the object.
     * @return The Json representation of the src object.
     */
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
