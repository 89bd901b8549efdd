/*
 * Calls the audio focus controller's onVolumeChanged on every observed change, whatever the
 * selfChange flag says.
 */
package com.ixrovel.android.reader.views.audio;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Forwards content changes to the audio controller.
 */
public final class PlayerContentObserver extends ContentObserver {

    private final AudioFocusController controller;

    public PlayerContentObserver(Handler handler, AudioFocusController controller) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public void onChange(boolean selfChange) {
        controller.onVolumeChanged();
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returns false, so changes that this observer itself triggers are not reported back to
        // it.
        return false;
    }
}
