/*
 * Shows the shared PageFactory's page and turns pages on a tap. onSizeChanged gives the factory
 * the view size, onDraw lets it paint the canvas, and a finger lift picks the direction.
 */
package com.cyvato.novelreader.Utils.Reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvato.novelreader.Utils.Reader.util.PageFactory;

/**
 * 画出PageFactory的当前页；点右半边下一页，点左半边上一页
 */
public class PageView extends View {
    private final PageFactory pageFactory;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageFactory = PageFactory.getInstance(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pageFactory.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pageFactory.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the lift acts: with width 1080, a lift at 540 goes back and one at 541 goes
            // forward. Returning true keeps the touch events coming.
            if (event.getX() > getWidth() / 2f) {
                pageFactory.nextPage();
            } else {
                pageFactory.prePage();
            }
        }
        return true;
    }
}
