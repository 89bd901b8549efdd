/*
 * Runnable that stops playback on one audio player when run; the static factory is the only way to
 * build one.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.reader.views.audio.AudioPlayer;

final class AudioStopTask implements Runnable {

  private final AudioPlayer view;

  private AudioStopTask(AudioPlayer view) {
    this.view = view;
  }

  static Runnable create(AudioPlayer view) {
    return new AudioStopTask(view);
  }

  @Override
  public void run() {
    view.stopPlayback();
  }
}
