// Stand-in for Google Maps (play-services-maps)'s com.google.android.gms.maps.OnMapReadyCallback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
