/*
 * Measures and lays out children in rows. Each visible child goes at the current x, and a child
 * that would pass the right padding edge starts a new row below the tallest child of the row
 * above. onMeasure and onLayout run the same wrapping walk, so they must stay in step or children
 * land outside the measured height. GONE children take no space.
 */
package com.cyvato.novelreader.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, starting a new row when the next child would not fit (the
 * search screen's hot keywords).
 */
public class FlowLayout extends ViewGroup {
    // Gap between neighbouring children and between rows, in dp.
    private static final int SPACING_DP = 8;
    /**
     * Spacing in pixels, the dp constant times screen density; for example, 8 dp at density 2.0
     * gives 16 px.
     */
    private final int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the children never wrap, and the reported width is that of the
        // single row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRight = widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > left-padding test keeps a row's first child from wrapping, so a child wider
            // than the row gets a row of its own instead of leaving an empty one.
            if (!unbounded && x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // Right edge of this child, taken before the trailing spacing is added.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        int height = y + rowHeight + getPaddingBottom();
        // A bounded width reports the full available width; resolveSize then fits both values to
        // the parent's spec.
        int width = unbounded ? usedWidth + getPaddingRight() : widthSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row width from the layout bounds, which follow the measured width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same break rule as onMeasure, without the unbounded case.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
