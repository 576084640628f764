/*
 * Carries a server response whose result is a single FriendList_url wrapping a friend list,
 * layered over BaseResponseResult's own fields.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.resultofresponsefromurl.FriendList_url;

public class GetFriendListFResponseResult extends BaseResponseResult {

    private FriendList_url result;

    public FriendList_url getResult() {
        return result;
    }

    public void setResult(FriendList_url result) {
        this.result = result;
    }
}
