/*
 * Nests an AppComponent that adds nothing to the library one, giving the same contract a second
 * name under this package.
 */
package com.ixrovel.library.component;

/**
 * The components the application hands out.
 */
public final class Components {

    /** The library's services, as the application hands them out. */
    public interface AppComponent extends com.ixrovel.library.app.AppComponent {
    }

    private Components() {
    }
}
