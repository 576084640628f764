/*
 * Carries four string values, one per field, each set and read with no checks. No toString is
 * defined here, so printing an instance gives Object's default class-and-hash form, and
 * URL_queryurl_config's toString shows its friend group that way.
 */
package com.selvolin.cijian.live.entity;

/**
 * 好友相关
 */
public class URL_friend_config {
    private String auto_add_friend;
    private String delete_friend;
    private String get_friends;
    private String pull_black;

    public String getAuto_add_friend() {
        return auto_add_friend;
    }

    public void setAuto_add_friend(String auto_add_friend) {
        this.auto_add_friend = auto_add_friend;
    }

    public String getDelete_friend() {
        return delete_friend;
    }

    public void setDelete_friend(String delete_friend) {
        this.delete_friend = delete_friend;
    }

    public String getGet_friends() {
        return get_friends;
    }

    public void setGet_friends(String get_friends) {
        this.get_friends = get_friends;
    }

    public String getPull_black() {
        return pull_black;
    }

    public void setPull_black(String pull_black) {
        this.pull_black = pull_black;
    }
}
