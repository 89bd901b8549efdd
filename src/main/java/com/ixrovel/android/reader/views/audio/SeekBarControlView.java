/*
 * Base for the player's seek-bar controls: the subclass's SeekBarType gives the ids of the bar and
 * its two buttons, and onClick maps each button to one step.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

/**
 * A control bar of the audio player with a seek bar and a decrement and an increment button; the
 * buttons move the seek bar by one step.
 */
public abstract class SeekBarControlView extends AudioControlView {
    protected final SeekBar seekBar;

    protected SeekBarControlView(Context context, View view, SeekBarType seekBarType) {
        super(context, view, seekBarType);
        // The bar is looked up in the given view, so it must hold the id that seekBarType names.
        seekBar = (SeekBar) view.findViewById(seekBarType.seekBarId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == seekBarType.controlDecrId) {
            // Stays within 0 and the bar's max. setProgress also calls the bar's change listener,
            // so a button press acts like dragging one step.
            seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1));
        } else if (v.getId() == seekBarType.controlIncrId) {
            seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1));
        }
    }
}
