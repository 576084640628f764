/*
 * Holds five string values, each with a getter and setter that store and return it unchanged, and
 * URL_queryurl_config keeps one instance as its match group. Every value is null until set, and
 * nothing validates or trims it.
 */
package com.selvolin.cijian.live.entity;

/**
 * 横幅 配对相关
 */
public class URL_match_config {
    private String get_image;
    /**
     * Despite the count in its name, this is a String like the others, so any number must be
     * parsed by the caller.
     */
    private String get_remaining_like_count;
    private String photo_match_get_cards;
    private String photo_match_record;
    private String add_like_available;

    public String getGet_image() {
        return get_image;
    }

    public void setGet_image(String get_image) {
        this.get_image = get_image;
    }

    public String getGet_remaining_like_count() {
        return get_remaining_like_count;
    }

    public void setGet_remaining_like_count(String get_remaining_like_count) {
        this.get_remaining_like_count = get_remaining_like_count;
    }

    public String getPhoto_match_get_cards() {
        return photo_match_get_cards;
    }

    public void setPhoto_match_get_cards(String photo_match_get_cards) {
        this.photo_match_get_cards = photo_match_get_cards;
    }

    public String getPhoto_match_record() {
        return photo_match_record;
    }

    public void setPhoto_match_record(String photo_match_record) {
        this.photo_match_record = photo_match_record;
    }

    public String getAdd_like_available() {
        return add_like_available;
    }

    public void setAdd_like_available(String add_like_available) {
        this.add_like_available = add_like_available;
    }

    /**
     * Prints all five fields in declaration order, each in single quotes. A null field prints as
     * 'null', so an unset value and the literal text null look the same in logs.
     */
    @Override
    public String toString() {
        return "URL_match_config{" +
                "get_image='" + get_image + '\'' +
                ", get_remaining_like_count='" + get_remaining_like_count + '\'' +
                ", photo_match_get_cards='" + photo_match_get_cards + '\'' +
                ", photo_match_record='" + photo_match_record + '\'' +
                ", add_like_available='" + add_like_available + '\'' +
                '}';
    }
}
