// Stand-in for the android-wheel picker (kankan.wheel.widget), which no registry serves: only what the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The numbers from minValue to maxValue, one item each. */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    public String getItemText(int index) {
        return String.valueOf(minValue + index);
    }
}
