package com.selvolin.cijian.live.utils.gson;

import com.google.gson.FieldAttributes;

/**
 * 排除的策略支持
 * use on serialize and deserialize
 */
public interface ExclusionStrategy {
    /**
     * 返回true表示该字段应该跳过序列化或反序列化。
     *
     * @param f the field object that is under test
     * @return true if the field should be ignored; otherwise false
     */
    boolean shouldSkipField(FieldAttributes f);
    /**
     * Skips any type for which this strategy returns true.
     *
     * @param clazz the type representation. Note that this may represent a sub-class of the actual type that is being serialized.
     *              Use {@link FieldAttributes#getDeclaredClass} to get the actual type that is declared.
     * @return true if the object should be ignored; otherwise false
     */
    boolean shouldSkipClass(Class<?> clazz);
}
