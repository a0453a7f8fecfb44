/*
 * Stand-in for android-maps-utils' KML layer (which draws only through a real GoogleMap):  one placemark, its properties (name,
 * description) and its point or line.
 */
package com.google.maps.android.data.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KmlPlacemark {
    final Map<String, String> properties = new LinkedHashMap<>();
    final List<LatLng> coordinates = new ArrayList<>();
    String geometryType;

    public Iterable<Map.Entry<String, String>> getProperties() {
        return properties.entrySet();
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public String getGeometryType() {
        return geometryType;
    }

    public List<LatLng> getCoordinates() {
        return coordinates;
    }
}
