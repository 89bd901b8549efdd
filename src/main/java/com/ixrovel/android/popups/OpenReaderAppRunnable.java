/*
 * Single shared task that asks the application to start an external intent for the reader package;
 * the premium dialog uses it as its confirm action.
 */
package com.ixrovel.android.popups;

import com.ixrovel.android.library.BookariApplication;

final class OpenReaderAppRunnable implements Runnable {
    static final Runnable OPEN_READER_APP = new OpenReaderAppRunnable();

    private OpenReaderAppRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        BookariApplication.getInstance().startExternalIntent("com.ixrovel.reader.android");
    }
}
