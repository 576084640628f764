package com.selvolin.cijian.live.utils.plist.domain;

/**
 * A value read from a plist: an array or a string.
 */
public abstract class PListObject {
}
