/*
 * Confirms an engine switch. It records the target engine on the book, then reopens the book
 * through the navigator, using the engine and location stored in the target engine's last saved
 * position.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

public final class ReaderSwitchListener implements DialogInterface.OnClickListener {

    private final ReaderSwitchInfo info;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReaderSwitchInfo info2 = info;
        info2.bookInfos.setReaderSdk(info2.targetSdk);
        info2.navigator.reopen(info2.targetAnnotation.getReaderSdk(), info2.targetAnnotation.location, false);
    }

    public ReaderSwitchListener(ReaderSwitchInfo readerSwitchInfo) {
        info = readerSwitchInfo;
    }
}
