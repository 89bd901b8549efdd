package com.google.android.gms.appinvite;

import android.content.Intent;

/**
 * Stand-in for Google Play services' app invites (not served by any registry): no invitation is
 * ever sent, so a result holds no invitation ids.
 */
public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    /** @return the ids of the invitations sent (none) */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        return new String[0];
    }
}
