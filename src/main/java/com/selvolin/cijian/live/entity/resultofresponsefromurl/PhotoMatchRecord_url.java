/*
 * Holds one photo match record: a boolean status, a like_available value kept as a string, and the
 * target user's User_detailInfo. GetPhoneMatchRecordResponseResult returns it as its result.
 * status defaults to false and the other two fields to null until their setters run.
 */
package com.selvolin.cijian.live.entity.resultofresponsefromurl;

import com.selvolin.cijian.live.entity.User_detailInfo;

public class PhotoMatchRecord_url {
    private boolean status;
    private String like_available;
    private User_detailInfo target_user_info;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getLike_available() {
        return like_available;
    }

    public void setLike_available(String like_available) {
        this.like_available = like_available;
    }

    public User_detailInfo getTarget_user_info() {
        return target_user_info;
    }

    public void setTarget_user_info(User_detailInfo target_user_info) {
        this.target_user_info = target_user_info;
    }
}
