/*
 * Completes a login once a token task finishes, using the handler's session as both guard and
 * shared state. A null session makes the callback do nothing. On success the token and the
 * Firebase user's profile go into the session's cloud sync, and the handler ends the login. Either
 * outcome clears the session afterwards, so a later completion is ignored.
 */
package com.ixrovel.android.auth;

import android.content.Intent;

import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogBuilder2;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Called when the Firebase token request of a signed-in user completes.
 * Passes the user's data to the login session, or shows an error dialog on failure.
 */
public final class SignInCompleteListener implements OnCompleteListener {
  private final CloudLoginHandler handler;
  private final Intent intent;
  private final FirebaseUser user;

  public SignInCompleteListener(CloudLoginHandler handler, Intent intent, FirebaseUser user) {
    this.handler = handler;
    this.intent = intent;
    this.user = user;
  }

  @Override
  public final void onComplete(Task task) {

    if (handler.session == null) return;

    if (task.isSuccessful()) {
      IdpResponse idpResponse = IdpResponse.fromResultIntent(intent);

      // Stays null when the result intent carries no IdpResponse.
      String providerType = idpResponse != null ? idpResponse.getProviderType() : null;
      // The cast expects the task to yield a GetTokenResult, and any other result type throws
      // ClassCastException here.
      String authToken = ((GetTokenResult) task.getResult()).getToken();

      handler.session.syncWithCloud(
          null,
          null,
          authToken,
          user.getUid(),
          user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null,
          user.getDisplayName(),
          user.getEmail(),
          providerType,
          null,
          true
      );
      handler.loginProcessEnd();
    } else {
      showErrorPopup(task);
    }
    // Cleared only after showErrorPopup has run, because the popup reads the session's activity
    // and would dereference null if this came first.
    handler.session = null;
  }

  private void showErrorPopup(Task task) {
    Exception ex = task.getException();
    DialogBuilder2 dialogBuilder = DialogBuilder.create(handler.session.activity.getContext());
    dialogBuilder.setTitle(R.string.error);
    if (ex != null) {
      dialogBuilder.setMessage(ex.getMessage());
    } else {
      dialogBuilder.setMessage(R.string.unknown_error);
    }
    DialogUtils.show(handler.session.activity, dialogBuilder);
  }
}
