/*
 * Stand-in for Google Play services' location API (which talks only to the Play services app on a
 * device):  receives location updates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
