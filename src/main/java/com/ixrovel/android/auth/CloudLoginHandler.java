package com.ixrovel.android.auth;

import com.ixrovel.android.cloud.login.CloudLoginManager;
import com.ixrovel.sync.CloudAccountListener;

/**
 * Receives cloud account events and notifies the listener when the login process ends.
 */
public final class CloudLoginHandler implements CloudAccountListener {

	public LoginListener loginListener;

	public CloudLoginManager session;

	/**
	 * Notifies the listener only if one is set; with no listener the end of login passes
	 * unreported.
	 */
	public void loginProcessEnd() {
		if (loginListener != null) {
			loginListener.onLoginEnd();
		}
	}

	@Override
	public final void onActivateCloudAccount() {
	}

	@Override
	public final void onDisableCloudAccount() {
	}

}
