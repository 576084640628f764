/*
 * Carries a server response whose result is a single PhotoMatchRecord_url, layered over the fields
 * of BaseResponseResult; null until set.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.resultofresponsefromurl.PhotoMatchRecord_url;

public class GetPhoneMatchRecordResponseResult extends BaseResponseResult {

    private PhotoMatchRecord_url result;

    public PhotoMatchRecord_url getResult() {
        return result;
    }

    public void setResult(PhotoMatchRecord_url result) {
        this.result = result;
    }
}
