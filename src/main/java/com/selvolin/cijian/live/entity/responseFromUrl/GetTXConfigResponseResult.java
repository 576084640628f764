/*
 * Carries a server response whose result is a single TXConfig object, added to
 * BaseResponseResult's fields.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.TXConfig;

public class GetTXConfigResponseResult extends BaseResponseResult {

    private TXConfig result;

    public TXConfig getResult() {
        return result;
    }

    public void setResult(TXConfig result) {
        this.result = result;
    }
}
