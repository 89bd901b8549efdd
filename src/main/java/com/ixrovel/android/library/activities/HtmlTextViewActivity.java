/*
 * Shows HTML text from the launching intent in a text view, with the action bar title taken from
 * the intent and an info dialog for an optional description. createIntent fills only TITLE and
 * CONTENTS; DESCRIPTION and ADD_MARGINS are read in onCreate but must be added by the caller.
 * onCreate renders the contents, onStart sets the title, and the info menu item appears only when
 * a description is present.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.hw.cookie.common.util.ContextHelper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.lang.StringUtils;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class HtmlTextViewActivity extends MnoActivity {
	protected HtmlTextView htmlView;
	private String description;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.general_textview);

		Intent intent = getIntent();
		this.htmlView = (HtmlTextView) findViewById(R.id.textview_widget);

		// Kept for the info menu item and its dialog; null when the extra is absent.
		description = intent.getStringExtra("DESCRIPTION");
		String contents = intent.getStringExtra("CONTENTS");
		boolean addMargins = intent.getBooleanExtra("ADD_MARGINS", false);
		// Margins are applied only when the caller asks; the cast assumes the container's parent
		// supplies MarginLayoutParams.
		if (addMargins) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.textViewContainer).getLayoutParams();
			// A theme attribute is resolved to a dimension resource and then to pixels; the int
			// cast truncates, so 24.7 becomes 24.
			int dialogPreferredPadding = ViewUtils.getAttributeResourceId(this, com.desk.android.sdk.R.attr.dialogPreferredPadding);
			int dimensionPixelSize = (int) getResources().getDimension(dialogPreferredPadding);
			lp.setMargins(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
		}
		htmlView.setHtml(contents);
	}

	@Override
	public final String getPageName() {
		return "HtmlTextViewActivity";
	}

	@Override
	public final int getOptionsMenuRes() {
		return R.menu.menu_webview;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Commons Lang isNotEmpty treats null as empty, so the info item stays hidden without a
		// description.
		ViewUtils.setMenuItemVisible(menu.findItem(R.id.infos), StringUtils.isNotEmpty(description));
		return true;
	}

	/**
	 * Null title or contents are stored as null extras rather than empty strings.
	 */
	public static Intent createIntent(Context context, CharSequence title, CharSequence contents) {
		Intent intent = new Intent(context, HtmlTextViewActivity.class);
		intent.putExtra("TITLE", title != null ? title.toString() : null);
		intent.putExtra("CONTENTS", contents != null ? contents.toString() : null);
		return intent;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set in onStart, so it is reapplied each time the activity becomes visible.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up button just closes this activity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.infos) {
			// The dialog title combines the intent title with the info label, and its message is
			// the description.
			DialogBuilder.showMessage(this, ContextHelper.combine(this.getIntent().getStringExtra("TITLE"), this.getString(R.string.infos_label)), description, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
