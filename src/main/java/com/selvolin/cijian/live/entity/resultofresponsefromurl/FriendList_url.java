/*
 * Wraps a friend_list of User_detailInfo entries, the payload GetFriendListFResponseResult hands
 * back from its result getter; null until set.
 */
package com.selvolin.cijian.live.entity.resultofresponsefromurl;

import com.selvolin.cijian.live.entity.User_detailInfo;

import java.util.List;

public class FriendList_url {
    private List<User_detailInfo> friend_list;

    public List<User_detailInfo> getFriend_list() {
        return friend_list;
    }

    public void setFriend_list(List<User_detailInfo> friend_list) {
        this.friend_list = friend_list;
    }
}
