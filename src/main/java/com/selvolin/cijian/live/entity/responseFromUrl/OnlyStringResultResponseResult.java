/*
 * A server response whose result is one string.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

public class OnlyStringResultResponseResult extends BaseResponseResult {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
