/*
 * Top of the tree: one URL_queryurl_config of grouped string holders and one URL_global_config of
 * settings. Both are null until set, and toString prints each through its own toString, or as
 * null.
 */
package com.selvolin.cijian.live.entity;

public class URL_main_config {
    private URL_queryurl_config queryurl;
    private URL_global_config global;

    public URL_queryurl_config getQueryurl() {
        return queryurl;
    }

    public void setQueryurl(URL_queryurl_config queryurl) {
        this.queryurl = queryurl;
    }

    public URL_global_config getGlobal() {
        return global;
    }

    public void setGlobal(URL_global_config global) {
        this.global = global;
    }

    @Override
    public String toString() {
        return "URL_main_config{" +
                "queryurl=" + queryurl +
                ", global=" + global +
                '}';
    }
}
