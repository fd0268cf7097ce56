// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.LocationAvailability.
package com.huawei.hms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
