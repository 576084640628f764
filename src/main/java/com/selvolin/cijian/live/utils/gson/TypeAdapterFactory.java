package com.selvolin.cijian.live.utils.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * 创建第三方的TypeAdapter使用类
 */
public interface TypeAdapterFactory {

    /**
     * 返回一个类型的<code>type</code>适配器，如果这个工厂不支持返回<code>null</code>。
     */
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
