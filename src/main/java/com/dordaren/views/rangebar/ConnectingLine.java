package com.dordaren.views.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Used to draw the line between the RangeBar's two thumbs.
 */
class ConnectingLine {
    private final Paint mPaint;
    private final float mY;
    private final float mConnectingLineWeight;

    /**
     * @param y
     *            The y-coordinate of the line.
     * @param connectingLineWeight
     *            The width of the line in DPs.
     * @param connectingLineColor
     *            The color of the line as an argb integer.
     */
    ConnectingLine(Context ctx, float y, float connectingLineWeight, int connectingLineColor) {
        // The weight arrives in dp and is converted to pixels, because Paint stroke widths are in
        // pixels; for example, 2dp at density 1.5 gives 3px.
        mConnectingLineWeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                connectingLineWeight, ctx.getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setColor(connectingLineColor);
        mPaint.setStrokeWidth(mConnectingLineWeight);
        mPaint.setAntiAlias(true);
        mY = y;
    }

    /**
     * @param canvas
     *            The canvas on which the connecting line is drawn.
     * @param leftThumb
     *            The left Thumb.
     * @param rightThumb
     *            The right Thumb.
     */
    void draw(Canvas canvas, Thumb leftThumb, Thumb rightThumb) {
        // The line is horizontal at mY, running from the left thumb's x to the right thumb's x.
        canvas.drawLine(leftThumb.getX(), mY, rightThumb.getX(), mY, mPaint);
    }


}
