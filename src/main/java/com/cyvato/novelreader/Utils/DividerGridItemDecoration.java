package com.cyvato.novelreader.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid dividers from the theme's list divider: one to the right of every cell but the last column,
 * one below every cell but the last row. spanCount is the grid's column count.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int spanCount;

    public DividerGridItemDecoration(Context context, int spanCount) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();
        boolean lastColumn = (position + 1) % spanCount == 0;
        boolean lastRow = position >= count - (count % spanCount == 0 ? spanCount : count % spanCount);
        outRect.set(0, 0, lastColumn ? 0 : divider.getIntrinsicWidth(), lastRow ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // Below the cell, running under the vertical divider too.
            divider.setBounds(child.getLeft() - params.leftMargin, bottom,
                    right + divider.getIntrinsicWidth(), bottom + divider.getIntrinsicHeight());
            divider.draw(c);
            // Right of the cell.
            divider.setBounds(right, child.getTop() - params.topMargin,
                    right + divider.getIntrinsicWidth(), bottom);
            divider.draw(c);
        }
    }
}
