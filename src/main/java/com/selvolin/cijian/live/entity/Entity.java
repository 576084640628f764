/*
 * An empty class with no fields, methods or constructors of its own.
 */
package com.selvolin.cijian.live.entity;

public class Entity {
}
