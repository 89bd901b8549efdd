/*
 * On any click, asks the owning page view's host chrome to dismiss the toolbar and ignores whether
 * it was shown.
 */
package com.ixrovel.android.reader.activities;

import android.view.View;

final class ReaderClickListener implements View.OnClickListener {
	private final WebPageView owner;

	@Override
	public final void onClick(View view) {
		owner.host.getReaderChrome().dismissToolbar();
	}

	ReaderClickListener(WebPageView owner) {
		this.owner = owner;
	}
}
