/*
 * Carries a server response whose result is a single User_detailInfo, layered over the fields of
 * BaseResponseResult.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.User_detailInfo;

public class UserResponseResult extends BaseResponseResult {

    private User_detailInfo result;

    public User_detailInfo getResult() {
        return result;
    }

    public void setResult(User_detailInfo result) {
        this.result = result;
    }
}
