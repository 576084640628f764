/*
 * Turns a "_"-joined tag string into a RelativeLayout of TextView chips. Each chip is measured up
 * front and placed at an absolute position using its top and left margins. A running x, y and row
 * height wrap chips onto new rows at maxWidth.
 */
package com.selvolin.cijian.live.login.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvolin.cijian.live.R;

/**
 * Lays out "_"-joined tags as chips, left to right, starting a new row when the next chip would
 * pass the given width.
 */
public class VariableLayout {

    private static final float CHIP_TEXT_SP = 13;
    private static final float CHIP_PADDING_H_DP = 10;
    private static final float CHIP_PADDING_V_DP = 4;
    private static final float CHIP_SPACING_DP = 8;

    public static RelativeLayout createLayout(Context context, String tags, int maxWidth) {
        RelativeLayout layout = new RelativeLayout(context);
        if (tags == null) {
            // A null tag string gives an empty layout rather than an error.
            return layout;
        }
        int spacing = dip2px(context, CHIP_SPACING_DP);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (String tag : tags.split("_")) {
            // Blank pieces are skipped, so "a__b" or a trailing "_" adds no empty chip.
            if (tag.trim().equals("")) {
                continue;
            }
            TextView chip = new TextView(context);
            chip.setText(tag);
            chip.setSingleLine(true);
            chip.setGravity(Gravity.CENTER);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, CHIP_TEXT_SP);
            chip.setTextColor(context.getResources().getColor(R.color.white));
            chip.setBackgroundResource(R.drawable.login_tag_chip);
            chip.setPadding(dip2px(context, CHIP_PADDING_H_DP), dip2px(context, CHIP_PADDING_V_DP),
                    dip2px(context, CHIP_PADDING_H_DP), dip2px(context, CHIP_PADDING_V_DP));
            // An UNSPECIFIED measure gives the chip's natural single-line width before any
            // placement.
            chip.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // A chip wider than maxWidth is cut to maxWidth, so it still fits on a row by itself.
            int width = Math.min(chip.getMeasuredWidth(), maxWidth);
            int height = chip.getMeasuredHeight();
            // x > 0 means the first chip on a row is always placed. With density 1, maxWidth 300
            // and chips 120, 120 and 80: x goes 0→128→256, and 256+80 > 300 wraps the third.
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                // The next row starts below the tallest chip of the finished row, plus spacing.
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y, 0, 0);
            layout.addView(chip, params);
            x += width + spacing;
            rowHeight = Math.max(rowHeight, height);
        }
        return layout;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 4dp at density
        // 2.625 is 10.5, which becomes 11.
        return (int) (dpValue * scale + 0.5f);
    }
}
