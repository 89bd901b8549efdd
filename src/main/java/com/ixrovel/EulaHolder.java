package com.ixrovel;

import com.ixrovel.android.EulaStatus;

public final class EulaHolder {
    /**
     * Shared static slot with no synchronization; readers see null until something assigns it.
     */
    public static ReaderConfig eulaPresenter;

    /**
     * The splash screen's EULA check, set when it starts; null until then.
     */
    public static EulaStatus eulaStatus;

    /**
     * @return true once the user accepted the licence agreement; false while no EULA check is set
     */
    public static boolean isEulaAccepted() {
        return eulaStatus != null && eulaStatus.isEulaAccepted();
    }
}
