/*
 * Draws a bar with tick marks, a connecting line and two circular thumbs, and turns drags into a
 * pair of tick indices. The two indices are the real state: setThumbIndices and touch drags change
 * them, and placeThumbs turns them into thumb x positions through tickX. All geometry comes from
 * onSizeChanged, which rebuilds both thumbs and the connecting line from the laid-out size; until
 * then drawing, touches and thumb placement do nothing. During a drag the thumb follows the finger
 * freely while nearestIndex updates the indices, and lifting the finger moves it back onto its
 * tick.
 */
package com.dordaren.views.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with evenly spaced ticks and two thumbs that select a range of tick indices.
 * Dragging a thumb snaps it to the nearest tick, never past the other thumb, and reports each new
 * pair of indices to the OnRangeBarChangeListener. The default 42 ticks cover the opening-hours
 * screen: 0 is 06:00, each tick half an hour, 36 is midnight, 41 is 02:30 (the last deal hour).
 */
public class RangeBar extends View {

    private static final int DEFAULT_TICK_COUNT = 42;
    private static final int DEFAULT_BAR_COLOR = 0xFFCCCCCC;
    private static final int DEFAULT_CONNECTING_LINE_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_THUMB_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_THUMB_PRESSED_COLOR = 0xFF0099CC;
    /**
     * Sizes in dp are turned into pixels by dp() where they are used, so they scale with screen
     * density.
     */
    private static final float BAR_WEIGHT_DP = 2;
    private static final float CONNECTING_LINE_WEIGHT_DP = 4;
    private static final float TICK_HEIGHT_DP = 8;
    private static final float THUMB_RADIUS_DP = 10;
    private static final float DEFAULT_WIDTH_DP = 250;
    private static final float DEFAULT_HEIGHT_DP = 48;

    /**
     * Fixed at 42, so tickX and nearestIndex can divide by mTickCount - 1 without a zero divisor.
     */
    private final int mTickCount = DEFAULT_TICK_COUNT;
    /**
     * The starting selection spans every tick; setThumbIndices keeps 0 <= left <= right <=
     * mTickCount - 1, and a drag cannot carry one thumb past the other.
     */
    private int mLeftIndex = 0;
    private int mRightIndex = DEFAULT_TICK_COUNT - 1;
    private int mConnectingLineColor = DEFAULT_CONNECTING_LINE_COLOR;

    private final Paint mBarPaint = new Paint();
    private Thumb mLeftThumb;
    private Thumb mRightThumb;
    private ConnectingLine mConnectingLine;
    /**
     * Bar ends and centre line in pixels, set in onSizeChanged; mBarRight is never below mBarLeft.
     */
    private float mBarLeft, mBarRight, mBarY;

    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarPaint.setColor(DEFAULT_BAR_COLOR);
        mBarPaint.setStrokeWidth(dp(BAR_WEIGHT_DP));
        mBarPaint.setAntiAlias(true);
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public int getTickCount() {
        return mTickCount;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /**
     * Moves both thumbs and tells the listener. Indices are clamped to the bar, and a left index
     * above the right one is lowered to it.
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        // The right index is clamped first because it bounds the left one: (30, 10) gives 10 and
        // 10, and (-3, 50) gives 0 and 41. The listener is told even when the indices did not
        // change.
        mRightIndex = clamp(rightThumbIndex, 0, mTickCount - 1);
        mLeftIndex = clamp(leftThumbIndex, 0, mRightIndex);
        // Before the first layout there are no thumbs and this does nothing; onSizeChanged places
        // them from the stored indices later.
        placeThumbs();
        invalidate();
        notifyListener();
    }

    public void setConnectingLineColor(int color) {
        mConnectingLineColor = color;
        // Before layout no line is built here; onSizeChanged builds it later with the stored
        // color.
        createConnectingLine();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: at 2 px per dp with 10 px padding top and bottom, the default height is 96 + 20
        // = 116 px.
        int defaultHeight = (int) dp(DEFAULT_HEIGHT_DP) + getPaddingTop() + getPaddingBottom();

        // Only an unspecified width falls back to 250 dp; under an AT_MOST spec the whole offered
        // width is taken.
        int width = MeasureSpecMode.getMode(widthMeasureSpec) == MeasureSpecMode.UNSPECIFIED
                ? (int) dp(DEFAULT_WIDTH_DP) : widthSize;
        int height;
        MeasureSpecMode heightMode = MeasureSpecMode.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpecMode.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpecMode.AT_MOST) {
            // The default height, shrunk if the parent offers less.
            height = Math.min(defaultHeight, heightSize);
        } else {
            height = defaultHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Room for a whole thumb at each end.
        float margin = dp(THUMB_RADIUS_DP) * 1.5f;
        // With a 10 dp radius the margin is 15 dp; at 2 px per dp, a 500 px wide view with no
        // padding gets a bar from x = 30 to x = 470.
        mBarLeft = getPaddingLeft() + margin;
        // On a view narrower than both margins the bar has zero length instead of running
        // backwards, and every tick lands on mBarLeft.
        mBarRight = Math.max(mBarLeft, w - getPaddingRight() - margin);
        // Vertical centre of the area inside the padding.
        mBarY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;

        // New thumbs are built on every size change, so a press in progress is dropped;
        // placeThumbs then moves them to the kept indices, so the selection survives a resize.
        mLeftThumb = new Thumb(getContext(), mBarLeft, mBarY, THUMB_RADIUS_DP, DEFAULT_THUMB_COLOR, DEFAULT_THUMB_PRESSED_COLOR);
        mRightThumb = new Thumb(getContext(), mBarRight, mBarY, THUMB_RADIUS_DP, DEFAULT_THUMB_COLOR, DEFAULT_THUMB_PRESSED_COLOR);
        createConnectingLine();
        placeThumbs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumbs and the line stay null until the first size change.
        if (mLeftThumb == null) {
            return;
        }
        // Bar and ticks first, then the connecting line, then the thumbs, so the thumbs cover
        // everything under them.
        canvas.drawLine(mBarLeft, mBarY, mBarRight, mBarY, mBarPaint);
        float halfTick = dp(TICK_HEIGHT_DP) / 2;
        for (int i = 0; i < mTickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, mBarY - halfTick, x, mBarY + halfTick, mBarPaint);
        }
        mConnectingLine.draw(canvas, mLeftThumb, mRightThumb);
        mLeftThumb.draw(canvas);
        mRightThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming the event lets it go to other views while disabled or before layout.
        if (!isEnabled() || mLeftThumb == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside both touch zones returns false, so Android sends the rest of that
                // gesture elsewhere.
                Thumb thumb = pickThumb(x, event.getY());
                if (thumb == null) {
                    return false;
                }
                thumb.press();
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mLeftThumb.isPressed()) {
                    // The left thumb may travel from the bar start up to the right thumb's current
                    // x, which is on its tick, so its nearest index can't exceed the right index.
                    mLeftThumb.setX(clamp(x, mBarLeft, mRightThumb.getX()));
                    // The listener hears only real index changes. With a bar from 30 to 440 (10 px
                    // gaps), x = 84 gives 5.4 and tick 5, and x = 85 gives 5.5 and tick 6.
                    setIndicesIfChanged(nearestIndex(mLeftThumb.getX()), mRightIndex);
                } else if (mRightThumb.isPressed()) {
                    // Mirror of the left case: from the left thumb's x up to the bar end.
                    mRightThumb.setX(clamp(x, mLeftThumb.getX(), mBarRight));
                    setIndicesIfChanged(mLeftIndex, nearestIndex(mRightThumb.getX()));
                } else {
                    // A move with no pressed thumb is not consumed.
                    return false;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the thumb onto its tick.
                mLeftThumb.release();
                mRightThumb.release();
                placeThumbs();
                if (getParent() != null) {
                    // Lets the parent intercept again, undoing the request made on the down.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                return true;
            default:
                // Other actions, such as a second finger, are consumed and ignored.
                return true;
        }
    }

    /**
     * The thumb under the finger. When both are (thumbs on the same tick or close ticks), the
     * side of the touch decides, and at the right end of the bar the left thumb is taken so the
     * pair can still be pulled apart.
     */
    private Thumb pickThumb(float x, float y) {
        // Each zone is a square around the thumb's centre, half as wide as the larger of 24 dp and
        // the radius (Thumb.isInTargetZone).
        boolean left = mLeftThumb.isInTargetZone(x, y);
        boolean right = mRightThumb.isInTargetZone(x, y);
        if (left && right) {
            // A touch outside the pair goes to the thumb on that side.
            if (x < mLeftThumb.getX()) {
                return mLeftThumb;
            } else if (x > mRightThumb.getX()) {
                return mRightThumb;
            }
            float toLeft = x - mLeftThumb.getX();
            float toRight = mRightThumb.getX() - x;
            if (toLeft == toRight) {
                // Example: both thumbs on tick 41 and a touch right on them gives toLeft = toRight
                // = 0, so the left thumb is taken and can be pulled left; on tick 20 the right
                // thumb is taken.
                return mRightIndex == mTickCount - 1 ? mLeftThumb : mRightThumb;
            }
            // Otherwise the thumb with the nearer centre wins.
            return toLeft < toRight ? mLeftThumb : mRightThumb;
        }
        return left ? mLeftThumb : right ? mRightThumb : null;
    }

    private void setIndicesIfChanged(int leftIndex, int rightIndex) {
        if (leftIndex != mLeftIndex || rightIndex != mRightIndex) {
            mLeftIndex = leftIndex;
            mRightIndex = rightIndex;
            notifyListener();
        }
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
        }
    }

    private void placeThumbs() {
        // Both thumbs are created together, so checking one is enough.
        if (mLeftThumb != null) {
            mLeftThumb.setX(tickX(mLeftIndex));
            mRightThumb.setX(tickX(mRightIndex));
        }
    }

    private void createConnectingLine() {
        if (mLeftThumb != null) {
            mConnectingLine = new ConnectingLine(getContext(), mBarY, CONNECTING_LINE_WEIGHT_DP, mConnectingLineColor);
        }
    }

    private float tickX(int index) {
        // Ticks split the bar into mTickCount - 1 equal gaps. Example: with a bar from 30 to 440
        // the gap is 10 px, so index 5 is at x = 80 and index 41 at 440.
        return mBarLeft + index * (mBarRight - mBarLeft) / (mTickCount - 1);
    }

    private int nearestIndex(float x) {
        float tickDistance = (mBarRight - mBarLeft) / (mTickCount - 1);
        // A zero-length bar (see onSizeChanged) would make this divide by zero, so every x maps to
        // tick 0.
        if (tickDistance <= 0) {
            return 0;
        }
        // Math.round rounds halves up; an x before or after the bar is clamped to the first or
        // last tick.
        return clamp(Math.round((x - mBarLeft) / tickDistance), 0, mTickCount - 1);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static int clamp(int value, int min, int max) {
        // If min exceeds max, the result is min, because Math.max is applied last.
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
