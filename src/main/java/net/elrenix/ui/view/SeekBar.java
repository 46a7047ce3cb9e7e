/*
 * Shifts a platform seek bar so progress 0..max stands for the values minValue..maxValue: the
 * value is progress plus minValue, and the bar's max is their difference.
 */
package net.elrenix.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A seek bar over the values min..max (progress 0 is min).
 */
public class SeekBar extends android.widget.SeekBar {
    private int minValue;
    private int maxValue = 100;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return getProgress() + minValue;
    }

    /** Values outside min..max are clamped. */
    public void setValue(int value) {
        setProgress(value - minValue);
    }

    public void setMinValue(int min) {
        // The value is read before the bounds change so it can be put back; value 30 with min
        // moved from 0 to 10 becomes progress 20.
        int value = getValue();
        minValue = min;
        setMax(maxValue - min);
        setValue(value);
    }

    public void setMaxValue(int max) {
        int value = getValue();
        maxValue = max;
        setMax(max - minValue);
        setValue(value);
    }
}
