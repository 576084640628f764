/*
 * Bundles a RoundedImageView with an index and two flags, isInternal and isValiable, all set
 * through the constructor and exposed by matching getters and setters.
 */
package com.selvolin.cijian.live.match.model;

import com.selvolin.cijian.live.me.view.RoundedImageView;

public class BackImageViewModel {
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }

    private int index;

    public RoundedImageView getRoundedImageView() {
        return roundedImageView;
    }

    public void setRoundedImageView(RoundedImageView roundedImageView) {
        this.roundedImageView = roundedImageView;
    }

    private boolean isInternal;

    private RoundedImageView roundedImageView;

    public boolean isValiable() {
        return isValiable;
    }

    public void setValiable(boolean valiable) {
        isValiable = valiable;
    }

    private boolean isValiable;

    /**
     * Arguments map one-to-one onto the fields in the order given; the view reference is stored as
     * passed, so the model and its caller hold the same RoundedImageView instance.
     */
    public BackImageViewModel(int index, boolean isInternal, boolean isValiable, RoundedImageView roundedImageView) {
        this.index = index;
        this.isInternal = isInternal;
        this.isValiable = isValiable;
        this.roundedImageView = roundedImageView;
    }
}
