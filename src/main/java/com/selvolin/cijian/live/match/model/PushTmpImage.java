/*
 * Response of the temporary image upload: the result holds the uploaded image's URLs.
 */
package com.selvolin.cijian.live.match.model;

import com.selvolin.cijian.live.entity.Image_url;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;

public class PushTmpImage extends BaseResponseResult {

    private Image_url result;

    public Image_url getResult() {
        return result;
    }

    public void setResult(Image_url result) {
        this.result = result;
    }
}
