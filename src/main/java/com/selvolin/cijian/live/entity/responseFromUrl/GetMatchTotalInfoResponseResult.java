/*
 * Carries a server response whose result is one MatchTotalInfo_url, which holds total duration and
 * total times as strings.
 */
package com.selvolin.cijian.live.entity.responseFromUrl;

import com.selvolin.cijian.live.entity.resultofresponsefromurl.MatchTotalInfo_url;

public class GetMatchTotalInfoResponseResult extends BaseResponseResult {

    private MatchTotalInfo_url result;

    public MatchTotalInfo_url getResult() {
        return result;
    }

    public void setResult(MatchTotalInfo_url result) {
        this.result = result;
    }
}
