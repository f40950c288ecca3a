package com.dordaren.views.rangebar;

import android.view.View;

/**
 * Used to easily manage measure mode logic between
 * {@link View#onMeasure(int, int)} and
 * {@link View#resolveSize(int, int)}.
 */
public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    private MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Given a measureSpec, returns the MeasureSpecMode with the same mode value,
     * or null if the mode is unknown.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        // Only the mode bits are compared, so the size packed into measureSpec never affects the
        // result.
        final int measureSpecMode = View.MeasureSpec.getMode(measureSpec);

        for (MeasureSpecMode mode : values()) {
            if (mode.getModeValue() == measureSpecMode) {
                return mode;
            }
        }

        // Callers must handle this null return.
        return null;
    }
}
