/*
 * Builds, but does not show, an alert dialog with one numeric text field, using the title as its
 * hint and running the given job from the OK button. getNumber reads the field's current text as
 * an int.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Dialog printing a numeric input field.
 */
public final class InputTextPopup {

	public final ActivityWrapper host;

	public AlertDialog dialog;

	public InputTextPopup(final ActivityWrapper host, final String title, final String header, boolean numeric, final Runnable okJob) {
		this.host = host;
        Context context = host.getContext();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ll = inflater.inflate(R.layout.dialog_general_input_text, null);

		AlertDialog.Builder builder = DialogBuilder.createBuilder(context);
		builder.setView(ll);
		builder.setTitle(header);
		builder.setPositiveButton(R.string.ok_label, new RunnableClickListener(okJob));
		// Cancel has no listener, so pressing it only dismisses the dialog.
		builder.setNegativeButton(R.string.cancel_label, null);

		// The layout holds both a plain and a numeric field; only the numeric one is made visible
		// and kept.
		EditText input = (EditText) ll.findViewById(R.id.input_text);
        input.setVisibility(View.GONE);
		EditText numericInput = (EditText) ll.findViewById(R.id.numeric_input_text);
        numericInput.setVisibility(View.VISIBLE);
		this.numericInput = numericInput;
		this.numericInput.setHint(title);

		dialog = builder.create();
	}

	public EditText numericInput;

	/**
	 * Leading zeros are stripped before parsing, so "007" gives 7, while "000" becomes the empty
	 * string. That fails to parse and yields 0, as does any other unparsable text, such as empty
	 * input or a value beyond Integer.MAX_VALUE, after a warning is logged.
	 */
	public final int getNumber() {
		String input = numericInput.getText().toString();
		while (input.startsWith("0"))
			input = input.substring(1);
		try {
			return Integer.parseInt(input);
		} catch (NumberFormatException e) {
			Log.w("InputTextPopup", "Failed to parse number " + input);
			return 0;
		}
	}

}
