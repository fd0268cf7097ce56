// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.model.Marker: a marker the map keeps.
package com.huawei.hms.maps.model;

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
