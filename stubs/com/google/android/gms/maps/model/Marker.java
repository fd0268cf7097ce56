// Stand-in for Google Maps (play-services-maps)'s com.google.android.gms.maps.model.Marker: a marker the map keeps.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
}
