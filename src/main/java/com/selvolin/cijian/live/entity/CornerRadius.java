/*
 * The four corner radii, in pixels, that ImageDownloadUtils rounds an image with.
 */
package com.selvolin.cijian.live.entity;

public class CornerRadius {

    private float topLeft;
    private float topRight;
    private float bottomRight;
    private float bottomLeft;

    /**
     * Uses one radius for all corners; for example, new CornerRadius(8f) gives 8 px on each of the
     * four.
     */
    public CornerRadius(float radius) {
        this(radius, radius, radius, radius);
    }

    /**
     * Arguments go clockwise from the top left: topLeft, topRight, bottomRight, bottomLeft.
     */
    public CornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    public float getTopLeft() {
        return topLeft;
    }

    public float getTopRight() {
        return topRight;
    }

    public float getBottomRight() {
        return bottomRight;
    }

    public float getBottomLeft() {
        return bottomLeft;
    }
}
