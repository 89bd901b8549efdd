/*
 * Contract the splash screen relies on: run the licence check and query stored acceptance.
 */
package com.ixrovel.android;

public interface EulaStatus {
    void checkEula();

    boolean isEulaAccepted();
}
