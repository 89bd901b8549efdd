/*
 * Immutable pair of a registration state and an optional id; the one-argument constructor leaves
 * the id null.
 */
package com.ixrovel.cloud.model;

/**
 * The device's push registration: none yet, to be retried, or present with its id.
 */
public final class C2dmRegistration {
    public enum State {
        None,
        Retry,
        Present
    }

    public final State state;
    public final String registrationId;

    public C2dmRegistration(State state) {
        this(state, null);
    }

    public C2dmRegistration(State state, String registrationId) {
        this.state = state;
        this.registrationId = registrationId;
    }
}
