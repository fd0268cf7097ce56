// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.LocationRequest (the members the app sets).
package com.huawei.hms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval;
    private long fastestInterval;
    private float smallestDisplacement;

    public LocationRequest() {}

    public int getPriority() { return priority; }
    /**
     * Setters return void here, unlike HMS, where they return the request for chaining.
     */
    public void setPriority(int priority) { this.priority = priority; }
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }
    public long getFastestInterval() { return fastestInterval; }
    public void setFastestInterval(long fastestInterval) { this.fastestInterval = fastestInterval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
    public void setSmallestDisplacement(float smallestDisplacement) { this.smallestDisplacement = smallestDisplacement; }
}
