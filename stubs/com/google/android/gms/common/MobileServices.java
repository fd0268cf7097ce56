// Stand-in helper for the Google Play services / Huawei HMS stand-ins: which services the device has (system property nv.mobile.services = gms, the default, or hms).
package com.google.android.gms.common;

public final class MobileServices {
    private MobileServices() {}

    public static String get() {
        return System.getProperty("nv.mobile.services", "gms");
    }

    public static boolean has(String services) {
        return services.equalsIgnoreCase(get());
    }
}
