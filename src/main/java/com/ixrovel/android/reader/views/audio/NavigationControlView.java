/*
 * Handles clicks in the playback navigation bar. Each button id is mapped to a TtsAction for the
 * presenter, the exit button closes the player, and any other id is ignored.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.model.TtsAction;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Playback navigation buttons of the audio player.
 */
public final class NavigationControlView extends AudioControlView {

    private final AudioPresenter presenter;
    private final AudioPlayer playerView;

    public NavigationControlView(Context context, View view, AudioPresenter presenter, AudioPlayer playerView) {
        super(context, view, SeekBarType.NAVIGATION);

        this.presenter = presenter;
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // The play button toggles. While speech is running it shows the play icon and sends PAUSE;
        // otherwise it shows the pause icon and sends REPLAY. The icon changes before the
        // presenter acts.
        if (v.getId() == R.id.play) {
            if (playerView.isSpeaking()) {
                ((ImageView) v).setImageResource(R.drawable.toolbar_audio_play);
                presenter.handleAction(TtsAction.PAUSE);
            } else {
                ((ImageView) v).setImageResource(R.drawable.toolbar_audio_pause);
                presenter.handleAction(TtsAction.REPLAY);
            }
        } else if (v.getId() == R.id.fast_rewind) {
            presenter.handleAction(TtsAction.FAST_REWIND);
        } else if (v.getId() == R.id.fast_forward) {
            presenter.handleAction(TtsAction.FAST_FORWARD);
        } else if (v.getId() == R.id.skip_previous) {
            presenter.handleAction(TtsAction.SKIP_PREVIOUS);
        } else if (v.getId() == R.id.skip_next) {
            presenter.handleAction(TtsAction.SKIP_NEXT);
        } else if (v.getId() == R.id.tts_exit) {
            // Exit goes through the player's own close rather than through a presenter action.
            playerView.close();
        }
    }
}
