/*
 * Holds backimage as a nested list, so each outer entry is itself a list of strings; null until
 * set.
 */
package com.selvolin.cijian.live.entity.resultofresponsefromurl;

import java.util.List;

public class BackImage_url {
    private List<List<String>> backimage;

    public List<List<String>> getBackimage() {
        return backimage;
    }

    public void setBackimage(List<List<String>> backimage) {
        this.backimage = backimage;
    }
}
