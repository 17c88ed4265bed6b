package com.syrovio.uilibrary.wheel;

/**
 * Wheel change listener: told each time a WheelView's current item changes.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous item index
     * @param newValue the new item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
