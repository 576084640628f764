/*
 * Holds two settings as raw strings, and URL_main_config keeps one instance as its global part.
 * Nothing here converts or checks the values, so any numeric or flag meaning has to be parsed by
 * the caller. When a field is unset, toString prints it as 'null' inside the quotes.
 */
package com.selvolin.cijian.live.entity;

public class URL_global_config {
    /**
     * Stored as a String, not a number, so a caller must parse it before using it as an interval.
     */
    private String frontpage_refresh_interval;
    private String disable_advertisement;

    public String getFrontpage_refresh_interval() {
        return frontpage_refresh_interval;
    }

    public void setFrontpage_refresh_interval(String frontpage_refresh_interval) {
        this.frontpage_refresh_interval = frontpage_refresh_interval;
    }

    public String getDisable_advertisement() {
        return disable_advertisement;
    }

    public void setDisable_advertisement(String disable_advertisement) {
        this.disable_advertisement = disable_advertisement;
    }

    @Override
    public String toString() {
        return "URL_global_config{" +
                "frontpage_refresh_interval='" + frontpage_refresh_interval + '\'' +
                ", disable_advertisement='" + disable_advertisement + '\'' +
                '}';
    }
}
