/*
 * Carries a server response whose result is a list of User_detailInfo objects, on top of
 * BaseResponseResult's fields; null until set.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.User_detailInfo;

import java.util.List;

public class GetPhotoMatchCardsResponseResult extends BaseResponseResult {

    private List<User_detailInfo> result;

    public List<User_detailInfo> getResult() {
        return result;
    }

    public void setResult(List<User_detailInfo> result) {
        this.result = result;
    }
}
