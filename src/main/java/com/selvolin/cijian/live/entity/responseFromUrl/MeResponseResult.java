/*
 * Carries a server response whose result is one Me_detailInfo object, added on top of
 * BaseResponseResult's fields.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.Me_detailInfo;

public class MeResponseResult extends BaseResponseResult {

    private Me_detailInfo result;

    public Me_detailInfo getResult() {
        return result;
    }

    public void setResult(Me_detailInfo result) {
        this.result = result;
    }

}
