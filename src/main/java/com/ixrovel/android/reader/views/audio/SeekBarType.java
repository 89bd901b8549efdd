/*
 * Each constant names a control panel by four view ids: the control bar, its seek bar, and its
 * decrease and increase buttons. AudioControlView finds its bar through controlBarId.
 */
package com.ixrovel.android.reader.views.audio;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Different ways of controlling the audio player.
 */
public enum SeekBarType {

    // No seekbar
    NAVIGATION(R.id.audio_btn_bar, 0, 0, 0),

    VOLUME(
            R.id.av_volume_panel,
            R.id.ap_volume_seekbar,
            R.id.ap_volume_down,
            R.id.ap_volume_up),

    SPEED(
            R.id.av_speed_panel,
            R.id.ap_speed_seekbar,
            R.id.ap_speed_down,
            R.id.ap_speed_up),

    PITCH(
            R.id.av_pitch_panel,
            R.id.ap_pitch_seekbar,
            R.id.ap_pitch_down,
            R.id.ap_pitch_up);

    /**
     * NAVIGATION sets only this id; its other three are 0, as it has no seek bar or step buttons.
     */
    public final int controlBarId;
    public final int seekBarId;
    public final int controlDecrId;
    public final int controlIncrId;

    SeekBarType(int controlBarId, int seekBarId, int controlDecrId, int controlIncrId) {
        this.controlBarId = controlBarId;
        this.seekBarId = seekBarId;
        this.controlDecrId = controlDecrId;
        this.controlIncrId = controlIncrId;
    }
}
