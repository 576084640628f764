/*
 * Holds a screen Point together with a showing flag; both are set in the constructor and can be
 * read or replaced through plain getters and setters.
 */
package com.selvolin.cijian.live.match.model;

import android.graphics.Point;

public class BackImagePosition {
    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    private Point position;
    private boolean isShowing;

    public BackImagePosition(Point point, boolean isShowing){
        this.position = point;
        this.isShowing = isShowing;
    }
}
