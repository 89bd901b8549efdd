package org.readium.sdk.lcp;

/**
 * Stand-in for the LCP library's service (the library is outside code that can't be had). Checking
 * a licence needs the library's keys, so every licence is refused: the book stays protected.
 */
public final class Service {

    /** @throws Exception always: the licence can't be checked without the library */
    public License openLicense(String licenseJson) throws Exception {
        // Unlike the LCP library, never returns a License.
        throw new Exception("LCP library not available: the licence can't be opened");
    }
}
