/*
 * Carries a server response whose result is a list of CallRecord_url entries, added to
 * BaseResponseResult's fields; the list is null until set.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.resultofresponsefromurl.CallRecord_url;

import java.util.List;

public class GetCallRecordResponseResult extends BaseResponseResult {

    private List<CallRecord_url> result;

    public List<CallRecord_url> getResult() {
        return result;
    }

    public void setResult(List<CallRecord_url> result) {
        this.result = result;
    }
}
