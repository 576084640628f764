package com.selvolin.cijian.live.utils.gson;

import java.lang.reflect.Type;

/**
 * 创建实例接口使用默认构造函数，用于匹配的类型找到合适的类型
 * use on  serialize and deserialize of json
 */
public interface InstanceCreator<T> {

    /**
     * 创建一个实例的类型'type'.
     *
     * @param type the parameterized type representation of the object to create. 
     * @return a default instance of the appropriate type. 
     */
    T createInstance(Type type);
}
