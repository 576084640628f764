/*
 * Wraps one list of User_detailInfo; the getter returns the stored list itself, which is null
 * until set.
 */
package com.selvolin.cijian.live.entity;

import java.util.List;

/**
 * http返回头像昵称
 */

public class User_detailInfos {
    private List<User_detailInfo> user_detailInfos;

    public List<User_detailInfo> getUser_detailInfos() {
        return user_detailInfos;
    }

    public void setUser_detailInfos(List<User_detailInfo> user_detailInfos) {
        this.user_detailInfos = user_detailInfos;
    }
}
