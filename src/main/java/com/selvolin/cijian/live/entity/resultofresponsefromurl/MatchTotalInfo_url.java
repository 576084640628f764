/*
 * Holds total_duration and total_times as strings rather than numbers, so a caller must parse them
 * before any arithmetic; both are null until set.
 */
package com.selvolin.cijian.live.entity.resultofresponsefromurl;

public class MatchTotalInfo_url {
    private String total_duration;
    private String total_times;

    public String getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(String total_duration) {
        this.total_duration = total_duration;
    }

    public String getTotal_times() {
        return total_times;
    }

    public void setTotal_times(String total_times) {
        this.total_times = total_times;
    }
}
