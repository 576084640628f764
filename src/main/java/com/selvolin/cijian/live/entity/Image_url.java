/*
 * An uploaded image's URL and its thumbnail's URL.
 */
package com.selvolin.cijian.live.entity;

/**
 * Plain bean: the setters store values as given, so either URL stays null until it is set.
 */
public class Image_url {

    private String image;
    private String image_thumb;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_thumb() {
        return image_thumb;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }
}
