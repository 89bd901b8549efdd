/*
 * Starts the FirebaseUI sign-in flow once the Google API client connects. The activity is taken
 * from the wrapper at connection time, so the flow opens from whichever activity the wrapper holds
 * then. The outcome comes back through that activity's result callback, not through this class.
 */
package com.ixrovel.android.auth;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Arrays;

public final class LoginConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

  final CloudLoginHandler handler;
  final GoogleApiClient client;
  final ActivityWrapper activityWrapper;

  public LoginConnectionCallbacks(CloudLoginHandler handler, GoogleApiClient client, ActivityWrapper activityWrapper) {
    this.handler = handler;
    this.client = client;
    this.activityWrapper = activityWrapper;
  }

  @Override
  public final void onConnected(@Nullable Bundle bundle) {
    // Turns off automatic credential sign-in for this client before the sign-in screen opens, so a
    // saved credential does not sign the user in without a choice.
    Auth.CredentialsApi.disableAutoSignIn(client);

    // Start FirebaseUI Login
    Activity activity = activityWrapper.getActivity();

    AuthUI.SignInIntentBuilder bdr = AuthUI.getInstance()
        .createSignInIntentBuilder()
        .setTheme(R.style.FirebaseUI_SingleBook)
        .setLogo(-1)
        .setProviders(Arrays.asList(
            new AuthUI.IdpConfig.Builder(GoogleAuthProvider.PROVIDER_ID).build(),
            new AuthUI.IdpConfig.Builder(FacebookAuthProvider.PROVIDER_ID).build(),
            new AuthUI.IdpConfig.Builder(EmailAuthProvider.PROVIDER_ID).build()))
        .setTosUrl("http://www.reader.example/terms-of-service/")
        .setIsSmartLockEnabled(true, true);

    // Request code 100 marks this result, so the activity's result handling must match the same
    // value to pick out the sign-in response.
    activity.startActivityForResult(
        bdr.build(),
        100);
  }

  @Override
  public final void onConnectionSuspended(int i) {
  }
}
