/*
 * Draws the theme's list divider drawable between RecyclerView items, either under each row or to
 * the right of each column. getItemOffsets reserves space after each child equal to the divider's
 * intrinsic height or width. onDrawOver then paints the divider into that space for every attached
 * child, inset by a margin given in dp. The orientation must be one of the two constants and is
 * checked in the constructor through setOrientation.
 */
package com.oblanex.vo.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class  DividerItemDecorator extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private Context context;
    private Drawable divider;
    /**
     * listDivider is resolved from the context's theme, so the divider's look follows the theme in
     * use.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private int orientation;
    private int margin;

    public DividerItemDecorator(Context context, int orientation, int margin) {
        this.context = context;
        this.margin = margin;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // The drawable is read before recycle, because the TypedArray must not be used once it is
        // recycled.
        this.divider = a.getDrawable(0);
        a.recycle();
        this.setOrientation(orientation);
    }

    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (this.orientation == VERTICAL_LIST) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }

    }

    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (this.orientation == VERTICAL_LIST) {
            // The gap below each item matches the divider's height exactly, so the divider drawn
            // later fills it without overlapping the next child.
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }

    }

    /**
     * Converts dp to pixels using the display density, e.g. 16 dp at density 2.0 gives 32 px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width minus its start and end padding.
        int left = parent.getPaddingStart();
        int right = parent.getWidth() - parent.getPaddingEnd();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The child's bottom margin is added so the divider starts below that margin, inside
            // the offset reserved by getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds((dpToPx(margin) + left), top, right, bottom);
            this.divider.draw(c);
        }

    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();

        // Only attached children are visited, so dividers are drawn just for the items currently
        // laid out.
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + this.divider.getIntrinsicWidth();
            // Here the margin insets both the top and bottom ends of the vertical divider line.
            this.divider.setBounds(left, (top + dpToPx(margin)), right, (bottom - dpToPx(margin)));
            this.divider.draw(c);
        }

    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("Invalid Orientation");
        } else {
            this.orientation = orientation;
        }
    }
}
