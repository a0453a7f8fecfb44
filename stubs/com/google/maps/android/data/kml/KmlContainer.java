/*
 * Stand-in for android-maps-utils' KML layer (which draws only through a real GoogleMap):  a folder or document with its placemarks and
 * nested containers.
 */
package com.google.maps.android.data.kml;

import java.util.ArrayList;
import java.util.List;

public class KmlContainer {
    final List<KmlPlacemark> placemarks = new ArrayList<>();
    final List<KmlContainer> containers = new ArrayList<>();

    public Iterable<KmlPlacemark> getPlacemarks() {
        return placemarks;
    }

    public Iterable<KmlContainer> getContainers() {
        return containers;
    }
}
