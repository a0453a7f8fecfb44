/*
 * Stand-in for Google Play's licence server check (the licensing library, not served and not
 * reachable here): it always refuses, so nothing is ever licensed for download.
 */
package com.google.android.vending.licensing;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;

    public int checkAccess(String packageName, String publicKey) {
        return NOT_LICENSED;
    }
}
