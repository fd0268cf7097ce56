// Stand-in for Huawei HMS's com.huawei.hms.api.HuaweiApiAvailability: availability answers from the device setting (system property nv.mobile.services = hms).
package com.huawei.hms.api;

import android.content.Context;
import com.google.android.gms.common.MobileServices;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return MobileServices.has("hms") ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
