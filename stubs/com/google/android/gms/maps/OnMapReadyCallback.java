/*
 * Stand-in for Google Play services' maps (which draws only through the Play services app on a
 * device):  the callback that receives the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
