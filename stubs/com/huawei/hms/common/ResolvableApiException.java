// Stand-in for Huawei HMS' ResolvableApiException: the resolution opens the device's location settings.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ResolvableApiException extends ApiException {
    public ResolvableApiException(int statusCode, String message) {
        super(statusCode, message);
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
