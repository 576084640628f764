/*
 * Holds a back-image result from a server response as a typed result field added on top of
 * BaseResponseResult.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.resultofresponsefromurl.BackImage_url;

public class GetBackImageResponseResult extends BaseResponseResult {

    private BackImage_url result;

    public BackImage_url getResult() {
        return result;
    }

    public void setResult(BackImage_url result) {
        this.result = result;
    }
}
