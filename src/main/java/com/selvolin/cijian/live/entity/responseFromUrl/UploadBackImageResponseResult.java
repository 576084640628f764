/*
 * Carries a server response whose result is one Image_url object, layered over the fields of
 * BaseResponseResult.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.Image_url;

public class UploadBackImageResponseResult extends BaseResponseResult {

    private Image_url result;

    public Image_url getResult() {
        return result;
    }

    public void setResult(Image_url result) {
        this.result = result;
    }
}
