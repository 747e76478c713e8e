/*
 * Scales the view linearly between 1 and scaleTimes about a pivot given in pixels. The pivot
 * setters should be called before the animation runs; otherwise it scales about the top-left
 * corner (0,0).
 */
package com.cyvato.novelreader.Utils.Reader.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 打开书时内容页从书的位置放大scaleTimes倍；reverse()后反向（合上书）
 */
public class ContentScaleAnimation extends Animation {
    private final float scaleTimes;
    private float mPivotXValue;
    private float mPivotYValue;
    public boolean mReverse;

    public ContentScaleAnimation(float scaleTimes) {
        this.scaleTimes = scaleTimes;
    }

    public void setmPivotXValue(int pivotXValue) {
        mPivotXValue = pivotXValue;
    }

    public void setmPivotYValue(int pivotYValue) {
        mPivotYValue = pivotYValue;
    }

    public void reverse() {
        mReverse = !mReverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Reverse runs the same line backwards, from scaleTimes down to 1.
        float progress = mReverse ? 1 - interpolatedTime : interpolatedTime;
        // For example, scaleTimes 3 at progress 0.5 gives 1 + 2 × 0.5 = 2.
        float scale = 1 + (scaleTimes - 1) * progress;
        t.getMatrix().setScale(scale, scale, mPivotXValue, mPivotYValue);
    }
}
