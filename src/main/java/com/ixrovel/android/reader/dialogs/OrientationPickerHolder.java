/*
 * Groups a context and the reader presenter with a number-input popup. pickerView is assigned
 * after construction, and PickerSelectRunnable reads it to go to the entered page.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;

import com.ixrovel.android.library.view.InputTextPopup;
import com.ixrovel.android.reader.presenters.ReaderPresenter;

public final class OrientationPickerHolder {

    public InputTextPopup pickerView;
    public final Context context;
    public final ReaderPresenter presenter;

    public OrientationPickerHolder(Context context2, ReaderPresenter presenter2) {
        context = context2;
        presenter = presenter2;
    }
}
