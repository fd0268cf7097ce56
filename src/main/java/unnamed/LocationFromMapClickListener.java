/*
 * Button handler for the permission dialog on GMSLocationFromMapActivity, with the action chosen
 * by variant. Each variant closes permissionDialog if it is present. Variant 0 opens this app's
 * system details page for a result with request code 10 and then shows a long toast. Variant 1
 * gives up on the map: it starts LocationFromListActivity and finishes the current activity, so
 * the list screen takes its place.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import tr.gov.elbedor.namazvaktim.NVApp;
import tr.gov.elbedor.namazvaktim.R;
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity;
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity;

/**
 * variant 0: dismisses permissionDialog, opens the app's settings (requestCode 10) and shows a hint.
 * variant 1: dismisses permissionDialog and goes to {@link LocationFromListActivity}.
 */
public final class LocationFromMapClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; other values end in a throw.
     */
    public final int variant;
    /**
     * The GMSLocationFromMapActivity acted on, cast on each click.
     */
    public final Object owner;

    public LocationFromMapClickListener(int variant, Object owner) {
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
            AlertDialog alertDialog = ((GMSLocationFromMapActivity) this.owner).permissionDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            Activity activity = (GMSLocationFromMapActivity) this.owner;
            // Checks that the cast owner is not null before it is used to start the list screen.
            Objects.requireNonNull(activity);
            activity.startActivity(new Intent(activity, LocationFromListActivity.class));
            // Calling finish() after startActivity removes the map screen from the back stack, so
            // Back from the list does not come here.
            activity.finish();
            return;
        }
        AlertDialog alertDialog = ((GMSLocationFromMapActivity) this.owner).permissionDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Opens app settings for result with requestCode 10, then shows
        // location_activity_not_found_message as a long toast.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((GMSLocationFromMapActivity) this.owner).startActivityForResult(intent, 10);
        // The toast text is read through the application instance, not through the activity.
        Toast.makeText((GMSLocationFromMapActivity) this.owner,
                NVApp.Companion.getInstance().getString(R.string.location_activity_not_found_message), Toast.LENGTH_LONG).show();
    }
}
