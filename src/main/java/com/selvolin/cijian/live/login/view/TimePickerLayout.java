/*
 * Lays out three equal-width NumberPickers for year, month and day. Changes to year or month
 * recompute how many days the day wheel allows, and the getters return the selected values as
 * strings.
 */
package com.selvolin.cijian.live.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year / month / day wheels for the birthday picker. The day wheel follows the month and the
 * year (28 to 31 days).
 */
public class TimePickerLayout extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private static final int FIRST_YEAR = 1950;
    private static final int DEFAULT_YEAR = 1995;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public TimePickerLayout(Context context) {
        this(context, null);
    }

    public TimePickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Starts on DEFAULT_YEAR, or on the current year if that is earlier. The range runs from
        // FIRST_YEAR to the current year.
        mYearPicker = addPicker(FIRST_YEAR, thisYear, Math.min(DEFAULT_YEAR, thisYear));
        mMonthPicker = addPicker(1, 12, 1);
        // 31 fits the initial month, January. Until year or month changes, nothing narrows the
        // range.
        mDayPicker = addPicker(1, 31, 1);
        // The day wheel gets no listener because its value never changes the month length.
        mYearPicker.setOnValueChangedListener(this);
        mMonthPicker.setOnValueChangedListener(this);
    }

    private NumberPicker addPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the set year, month and day 1 count.
        calendar.clear();
        // Calendar months are 0-based, while the wheel shows 1 to 12.
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        // For example, 2000 with month 2 gives 29 and 1999 gives 28. Lowering the max clamps a
        // larger current day, so 31 becomes 30 when April is picked.
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public String getYear() {
        return String.valueOf(mYearPicker.getValue());
    }

    /** 1 to 12. */
    public String getMonth() {
        return String.valueOf(mMonthPicker.getValue());
    }

    public String getDay() {
        return String.valueOf(mDayPicker.getValue());
    }
}
