/*
 * Groups six holder objects, one per area, and URL_main_config holds this object as its queryurl
 * part. Getters return the stored references directly, so a caller that changes a returned holder
 * changes what this object holds. Any group may be null until its setter runs.
 */
package com.selvolin.cijian.live.entity;

public class URL_queryurl_config {
    private URL_register_config register;
    private URL_friend_config friend;
    private URL_user_config user;
    private URL_match_config match;
    private URL_im_config im;
    /**
     * The admin group has accessors here, but toString leaves it out.
     */
    private URL_admin_config admin;

    public URL_register_config getRegister() {
        return register;
    }

    public void setRegister(URL_register_config register) {
        this.register = register;
    }

    public URL_friend_config getFriend() {
        return friend;
    }

    public void setFriend(URL_friend_config friend) {
        this.friend = friend;
    }

    public URL_user_config getUser() {
        return user;
    }

    public void setUser(URL_user_config user) {
        this.user = user;
    }

    public URL_match_config getMatch() {
        return match;
    }

    public void setMatch(URL_match_config match) {
        this.match = match;
    }

    public URL_im_config getIm() {
        return im;
    }

    public void setIm(URL_im_config im) {
        this.im = im;
    }

    public URL_admin_config getAdmin() {
        return admin;
    }

    public void setAdmin(URL_admin_config admin) {
        this.admin = admin;
    }

    /**
     * Delegates to each group's own toString. A null group prints as null, and friend, which
     * defines no toString, prints in Object's default class-and-hash form.
     */
    @Override
    public String toString() {
        return "URL_queryurl_config{" +
                "register=" + register +
                ", friend=" + friend +
                ", user=" + user +
                ", match=" + match +
                ", im=" + im +
                '}';
    }
}
