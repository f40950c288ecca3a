package com.dordaren.views.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * One of the RangeBar's two draggable thumbs: a filled circle at (x, y). Its touch zone is wider
 * than the circle so it can be grabbed with a finger.
 */
class Thumb {
    private static final float TOUCH_ZONE_DP = 24;

    private final Paint mPaint;
    private final Paint mPressedPaint;
    private final float mRadius;
    private final float mTouchZone;
    private final float mY;
    private float mX;
    private boolean mIsPressed = false;

    /**
     * @param radius
     *            The radius of the circle in DPs.
     * @param color
     *            The color of the thumb as an argb integer.
     * @param pressedColor
     *            The color while the thumb is dragged.
     */
    Thumb(Context ctx, float x, float y, float radius, int color, int pressedColor) {
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, ctx.getResources().getDisplayMetrics());
        mTouchZone = Math.max(mRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_ZONE_DP,
                ctx.getResources().getDisplayMetrics()));
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPressedPaint = new Paint(mPaint);
        mPressedPaint.setColor(pressedColor);
        mX = x;
        mY = y;
    }

    float getX() {
        return mX;
    }

    void setX(float x) {
        mX = x;
    }

    boolean isPressed() {
        return mIsPressed;
    }

    void press() {
        mIsPressed = true;
    }

    void release() {
        mIsPressed = false;
    }

    /**
     * True when (x, y) lies within the touch zone around the thumb's centre.
     */
    boolean isInTargetZone(float x, float y) {
        return Math.abs(x - mX) <= mTouchZone && Math.abs(y - mY) <= mTouchZone;
    }

    void draw(Canvas canvas) {
        canvas.drawCircle(mX, mY, mRadius, mIsPressed ? mPressedPaint : mPaint);
    }
}
