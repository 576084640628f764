/*
 * Wraps one text value; its name hides java.lang.String, which is therefore written out in full.
 */
package com.selvolin.cijian.live.utils.plist.domain;

/**
 * A plist &lt;string&gt;.
 */
public class String extends PListObject {

    private java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
