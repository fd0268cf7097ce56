// Stand-in for Google Maps (play-services-maps)'s com.google.android.gms.maps.CameraUpdate: a target and zoom to move the camera to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
