package b.a.b.p;

import com.syrovio.uilibrary.wheel.WheelView;

/**
 * Wheel change listener: told each time a WheelView's current item changes.
 */
public interface b_2 {

    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous item index
     * @param newValue the new item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
