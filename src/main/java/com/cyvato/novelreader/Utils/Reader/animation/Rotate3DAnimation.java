/*
 * Rotates the view about a vertical axis through a pivot point, using a Camera to turn each
 * frame's angle into a perspective matrix. The Camera is created in initialize, which the
 * framework calls before any frame is applied. The pivot setters should run before the animation
 * starts; an unset pivot is (0,0).
 */
package com.cyvato.novelreader.Utils.Reader.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 封面绕Y轴从fromDegrees翻到toDegrees（翻开书）；reverse()后反向（合上书）
 */
public class Rotate3DAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private float mPivotXValue;
    private float mPivotYValue;
    private Camera camera;
    public boolean mReverse;

    public Rotate3DAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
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
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float progress = mReverse ? 1 - interpolatedTime : interpolatedTime;
        // For example, 0 to -180 degrees at progress 0.25 gives -45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * progress;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the previous one.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The pivot is moved to the origin before the rotation and back after it, so the turn
        // happens about the pivot rather than the top-left corner.
        matrix.preTranslate(-mPivotXValue, -mPivotYValue);
        matrix.postTranslate(mPivotXValue, mPivotYValue);
    }
}
