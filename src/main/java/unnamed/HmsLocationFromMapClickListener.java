/*
 * Handles the permission dialog buttons on HMSLocationFromMapActivity, chosen by variant. Each
 * variant dismisses permissionDialog when it exists. Variant 0 sends the user to this app's system
 * details page with request code 10, where location permission can be granted. Variant 1 gives up
 * on choosing from the map: it starts LocationFromListActivity and finishes the map screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity;
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity;

/**
 * variant 0: dismisses permissionDialog and opens the app's settings (requestCode 10).
 * variant 1: dismisses permissionDialog and goes to {@link LocationFromListActivity}.
 */
public final class HmsLocationFromMapClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; other values throw in onClick.
     */
    public final int variant;
    /**
     * The map activity acted on, cast on every click.
     */
    public final Object owner;

    public HmsLocationFromMapClickListener(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onClick(View it) {
        int variant = this.variant;
        if (variant != 0) {
            if (variant != 1) {
                throw null;
            }
            AlertDialog alertDialog = ((HMSLocationFromMapActivity) this.owner).permissionDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            Activity activity = (HMSLocationFromMapActivity) this.owner;
            Objects.requireNonNull(activity);
            // The list screen is started before finish(), so the new activity is already launched
            // when this one closes, and Back does not return to the map screen.
            activity.startActivity(new Intent(activity, LocationFromListActivity.class));
            activity.finish();
            return;
        }
        AlertDialog alertDialog = ((HMSLocationFromMapActivity) this.owner).permissionDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Request code 10 identifies this return when the result comes back to the activity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((HMSLocationFromMapActivity) this.owner).startActivityForResult(intent, 10);
    }
}
