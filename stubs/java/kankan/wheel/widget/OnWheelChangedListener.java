// Stand-in for the android-wheel picker (kankan.wheel.widget), which no registry serves: only what the app calls.
package kankan.wheel.widget;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
