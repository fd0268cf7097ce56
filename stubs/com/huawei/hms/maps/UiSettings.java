// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.UiSettings: keeps the flags it is given.
package com.huawei.hms.maps;

public final class UiSettings {
    private boolean zoomControls = true, zoomGestures = true, scrollGestures = true, compass = true,
            myLocationButton = true, tiltGestures = true, rotateGestures = true, mapToolbar = true, indoorLevelPicker = true;

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
}
