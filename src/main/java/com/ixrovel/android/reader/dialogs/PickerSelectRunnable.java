/*
 * Runs when the number picker is confirmed. It reads the number from the holder's pickerView at
 * that moment and asks the reader presenter to go to that page, so pickerView must be set first.
 */
package com.ixrovel.android.reader.dialogs;

public final class PickerSelectRunnable implements Runnable {

    private final OrientationPickerHolder holder;

    @Override
    public final void run() {
        OrientationPickerHolder holder2 = holder;
        holder2.presenter.goToPage(holder2.pickerView.getNumber());
    }

    public PickerSelectRunnable(OrientationPickerHolder orientationPickerHolder) {
        holder = orientationPickerHolder;
    }
}
