/*
 * Carries the response to a head image update, whose result is a HeadImage_url holding two image
 * strings.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.resultofresponsefromurl.HeadImage_url;

public class UpdateHeadImageResponseResult extends BaseResponseResult {

    private HeadImage_url result;

    public HeadImage_url getResult() {
        return result;
    }

    public void setResult(HeadImage_url result) {
        this.result = result;
    }
}
