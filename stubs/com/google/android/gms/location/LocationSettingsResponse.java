/*
 * Stand-in for Google Play services' location API (which talks only to the Play services app on a
 * device):  the answer of a settings check.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
