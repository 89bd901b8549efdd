/*
 * Opens the system text-to-speech settings screen when a player control is clicked, through an
 * intent on the "com.android.settings.TTS_SETTINGS" action.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import logging.core.Logger;

/**
 * Opens the system's text-to-speech settings.
 */
final class OpenTtsSettingsListener implements View.OnClickListener {
    private final AudioPlayerView playerView;

    OpenTtsSettingsListener(AudioPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // The new-task flag lets startActivity work even when the player's context is not an
        // activity.
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            playerView.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("No text-to-speech settings on this device");
        }
    }
}
