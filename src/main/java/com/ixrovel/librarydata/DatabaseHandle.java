package com.ixrovel.librarydata;

/**
 * The library's open database, as {@link com.ixrovel.library.app.AppComponent} hands it out
 * (the {@link com.hw.cookie.jdbc.DatabaseHelper} of the library).
 */
public interface DatabaseHandle {
}
