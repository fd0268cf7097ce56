// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.CameraUpdate: a target and zoom to move the camera to.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
