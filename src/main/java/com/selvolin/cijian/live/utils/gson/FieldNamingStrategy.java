package com.selvolin.cijian.live.utils.gson;

import java.lang.reflect.Field;

/**
 * 在序列化和反序列化到字段命名策略
 * use on serialize and deserialize
 */
public interface FieldNamingStrategy {

    /**
     * Translates the field name into its JSON field name representation.
     *
     * @param f the field object that is under test
     * @return the translated field name.
     */
    String translateName(Field f);
}
