/*
 * Wraps one NumberPicker whose wheel positions are indexes into the R.array.login_cities string
 * array. getCity maps the selected index back to its name.
 */
package com.selvolin.cijian.live.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.selvolin.cijian.live.R;

/**
 * One wheel of cities (R.array.login_cities) for the location picker.
 */
public class CityPickerLayout extends LinearLayout {

    private final String[] mCities;
    private NumberPicker mCityPicker;

    public CityPickerLayout(Context context) {
        this(context, null);
    }

    public CityPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mCities = context.getResources().getStringArray(R.array.login_cities);
        mCityPicker = new NumberPicker(context);
        mCityPicker.setMinValue(0);
        // The index range 0 to length-1 lines up one-to-one with setDisplayedValues.
        mCityPicker.setMaxValue(mCities.length - 1);
        mCityPicker.setDisplayedValues(mCities);
        mCityPicker.setWrapSelectorWheel(false);
        // Keeps the picker's inner edit field from taking focus, so a city is chosen only by
        // scrolling.
        mCityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(mCityPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getCity() {
        // The wheel value is an index, not a city.
        return mCities[mCityPicker.getValue()];
    }
}
