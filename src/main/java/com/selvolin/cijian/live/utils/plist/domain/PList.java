package com.selvolin.cijian.live.utils.plist.domain;

/**
 * A parsed plist document: the value inside &lt;plist&gt;.
 */
public class PList {

    private PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
