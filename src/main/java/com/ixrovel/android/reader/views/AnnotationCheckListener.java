/*
 * Relays check-box changes in the annotations list to their handler.
 */
package com.ixrovel.android.reader.views;

import android.widget.CompoundButton;

final class AnnotationCheckListener implements CompoundButton.OnCheckedChangeListener {
  private final ReaderAnnotationsPanel.AnnotationsListHandler panel;

  @Override
  public final void onCheckedChanged(CompoundButton checkBox, boolean checked) {
    // The checked flag is dropped; only the button reaches the handler.
    panel.onItemChecked(checkBox);
  }

  AnnotationCheckListener(ReaderAnnotationsPanel.AnnotationsListHandler panel) {
    this.panel = panel;
  }
}
