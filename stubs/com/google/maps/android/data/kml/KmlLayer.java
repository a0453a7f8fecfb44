/*
 * Stand-in for android-maps-utils' KML layer (which draws only through a real GoogleMap):  parses
 * a KML stream for real, folders and documents as containers, placemarks with their name and
 * description as properties and their point or line coordinates; malformed KML throws
 * XmlPullParserException. addLayerToMap puts every placemark on the map stand-in.
 */
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final KmlContainer root = new KmlContainer();

    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        List<KmlContainer> open = new ArrayList<>();
        open.add(root);
        KmlPlacemark placemark = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            KmlContainer current = open.get(open.size() - 1);
            if (event == XmlPullParser.START_TAG) {
                if (tag.equals("Folder") || tag.equals("Document")) {
                    KmlContainer child = new KmlContainer();
                    current.containers.add(child);
                    open.add(child);
                } else if (tag.equals("Placemark")) {
                    placemark = new KmlPlacemark();
                    current.placemarks.add(placemark);
                } else if (placemark != null && (tag.equals("name") || tag.equals("description"))) {
                    // Only name and description are kept as properties in this stub, while the
                    // library also keeps other placemark fields such as address and visibility.
                    placemark.properties.put(tag, parser.nextText().trim());
                } else if (placemark != null && (tag.equals("Point") || tag.equals("LineString"))) {
                    // Only Point and LineString geometries are recognized in this stub, while the
                    // library also parses Polygon and MultiGeometry.
                    placemark.geometryType = tag;
                } else if (placemark != null && tag.equals("coordinates")) {
                    for (String point : parser.nextText().trim().split("\\s+")) {
                        String[] parts = point.split(",");
                        placemark.coordinates.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (tag.equals("Folder") || tag.equals("Document")) open.remove(open.size() - 1);
                else if (tag.equals("Placemark")) placemark = null;
            }
        }
    }

    public void addLayerToMap() {
        addToMap(root);
    }

    private void addToMap(KmlContainer container) {
        for (KmlPlacemark placemark : container.placemarks) map.addFeature(placemark);
        for (KmlContainer child : container.containers) addToMap(child);
    }

    /** The top-level folders and documents. */
    public Iterable<KmlContainer> getContainers() {
        return root.containers;
    }

    /** The placemarks outside any container. */
    public Iterable<KmlPlacemark> getPlacemarks() {
        return root.placemarks;
    }
}
