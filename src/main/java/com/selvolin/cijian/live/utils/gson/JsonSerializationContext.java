package com.selvolin.cijian.live.utils.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 使用上下文接口使用序列化<code>JsonSerializer</code>递归序列化子对象。
 *
 */
public interface JsonSerializationContext {

    /**
     * 使用原始的类型Java对象序列化Json树表示。
     *
     * @param src Object被序列化的
     * @return the JSON element Object被序列化的
     */
    JsonElement serialize(Object src);

    /**
     * 使用指定的类型Java对象序列化Json树表示。在序列化成Json时执行<code>typeOfSrc</code> 需要序列化的对象。
     *
     * @param src   序列化的对象
     * @param typeOfSrc 请求序列化类型的对象
     * @return the Json element Json树表示
     */
    JsonElement serialize(Object src, Type typeOfSrc);
}
