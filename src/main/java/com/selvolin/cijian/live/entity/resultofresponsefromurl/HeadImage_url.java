/*
 * Plain holder for two image strings, headimage and headimage_thumb, which
 * UpdateHeadImageResponseResult exposes as its result; both stay null until set.
 */
package com.selvolin.cijian.live.entity.resultofresponsefromurl;

public class HeadImage_url {
    private String headimage;
    private String headimage_thumb;

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getHeadimage_thumb() {
        return headimage_thumb;
    }

    public void setHeadimage_thumb(String headimage_thumb) {
        this.headimage_thumb = headimage_thumb;
    }
}
