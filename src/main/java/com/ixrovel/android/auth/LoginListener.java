package com.ixrovel.android.auth;

/**
 * Notified when the login process ends.
 */
public interface LoginListener {
	/**
	 * Called when the login process has ended.
	 */
	void onLoginEnd();
}
