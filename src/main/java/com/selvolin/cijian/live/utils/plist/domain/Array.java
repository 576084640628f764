/*
 * Children stay in the order added, which is document order as the handler adds them; toArray
 * returns a new Object array of them.
 */
package com.selvolin.cijian.live.utils.plist.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist &lt;array&gt;: its values in document order.
 */
public class Array extends PListObject {

    private final List<PListObject> values = new ArrayList<PListObject>();

    public void add(PListObject value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public Object[] toArray() {
        return values.toArray();
    }
}
