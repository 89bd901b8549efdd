package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * STAND-IN for Firebase Authentication (not served by the registries here): a signed-in user.
 * Never handed out by the stand-in FirebaseAuth.
 */
public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();

    /** The user's id token (none can be had: a failed task). */
    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        // Always a failed task here; Firebase fetches the user's id token.
        return Tasks.forException(new IllegalStateException("Firebase sign-in is not available"));
    }
}
