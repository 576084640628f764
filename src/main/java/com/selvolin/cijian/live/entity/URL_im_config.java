/*
 * Holds two string values with plain accessors, and URL_queryurl_config keeps one instance as its
 * im group.
 */
package com.selvolin.cijian.live.entity;

public class URL_im_config {
    private String get_token;
    private String push_tmp_image;

    public String getPush_tmp_image() {
        return push_tmp_image;
    }

    public void setPush_tmp_image(String push_tmp_image) {
        this.push_tmp_image = push_tmp_image;
    }

    public String getGet_token() {
        return get_token;
    }

    public void setGet_token(String get_token) {
        this.get_token = get_token;
    }

    /**
     * Only get_token appears in the output; push_tmp_image has accessors but is not printed.
     */
    @Override
    public String toString() {
        return "URL_im_config{" +
                "get_token='" + get_token + '\'' +
                '}';
    }
}
