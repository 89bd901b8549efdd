/*
 * Click handler for one brush thickness choice: marks that brush in the popup, closes the popup,
 * and applies the bound thickness to both the drawing view and the activity's stored value.
 */
package com.ixrovel.android.notes.activities;

import android.view.View;

import app.popup.BrushStyle;

final class ThicknessClickListener implements View.OnClickListener {
	private final DrawNoteActivity activity;
	private final BrushStyle brush;
	private final int thickness;

	@Override
	public void onClick(View view) {
		activity.brushPopup.selectItem(brush);
		activity.brushPopup.dismiss();
		activity.drawView.setThickness(thickness);
		activity.thickness = thickness;
	}

	ThicknessClickListener(DrawNoteActivity activity, BrushStyle brush, int thickness) {
		this.activity = activity;
		this.brush = brush;
		this.thickness = thickness;
	}
}
