package com.oblanex.vo.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.oblanex.vo.R;

/**
 * One toggle of a ToggleButtonLayout: a text that shows whether it is on by its colours.
 */
public class Toggle extends TextView {

    public Toggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setOn(false);
    }

    public void setOn(boolean on) {
        setBackgroundColor(ContextCompat.getColor(getContext(), on ? R.color.colorSecondary : R.color.dark_white));
        setTextColor(ContextCompat.getColor(getContext(), on ? R.color.secondaryTextColor : R.color.dark_gray));
    }
}
