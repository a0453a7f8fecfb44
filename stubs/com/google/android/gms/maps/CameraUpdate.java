/*
 * Stand-in for Google Play services' maps (which draws only through the Play services app on a
 * device):  a camera move, the position to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
