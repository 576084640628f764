/*
 * Fields every server response carries: error is "0" when the call worked, errmsg says why not.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

public class BaseResponseResult {

    private String error;
    private String errmsg;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
