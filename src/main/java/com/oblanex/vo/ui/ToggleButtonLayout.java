package com.oblanex.vo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of toggles of which one is on at a time. A tap turns the tapped toggle on and the others
 * off, then tells the listener.
 */
public class ToggleButtonLayout extends LinearLayout {

    public interface OnToggledListener {
        void onToggled(Toggle toggle, boolean on);
    }

    private OnToggledListener listener;

    public ToggleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof Toggle) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToggled(v.getId(), true);
                    if (listener != null) listener.onToggled((Toggle) v, true);
                }
            });
        }
    }

    /**
     * Sets the toggle with this id to on and every other toggle to the opposite.
     */
    public void setToggled(int id, boolean on) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Toggle) ((Toggle) child).setOn(child.getId() == id ? on : !on);
        }
    }

    public void setOnToggleSelectedListener(OnToggledListener listener) {
        this.listener = listener;
    }
}
