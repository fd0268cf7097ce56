/*
 * Button handler for the compass screen's settings dialog, with the action chosen by variant. Both
 * variants dismiss settingsDialog when present. Variant 0 sends the user to this app's details
 * page in system settings through startActivityForResult, so the result comes back to the activity
 * with request code 10. Variant 1 closes the compass screen with finishAfterTransition.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import tr.gov.elbedor.namazvaktim.NVApp;
import tr.gov.elbedor.namazvaktim.R;
import tr.gov.elbedor.namazvaktim.futures.compass.ui.activities.CompassActivity;

/**
 * variant 0: dismisses settingsDialog, opens the app's settings (requestCode 10) and shows a hint.
 * variant 1: dismisses settingsDialog and finishes the screen.
 */
public final class CompassClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; any other value reaches a throw in onClick.
     */
    public final int variant;
    /**
     * The CompassActivity this listener acts on, cast on each click.
     */
    public final Object owner;

    public CompassClickListener(int variant, Object owner) {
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
            AlertDialog alertDialog = ((CompassActivity) owner).settingsDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            ((CompassActivity) owner).finishAfterTransition();
            return;
        }
        AlertDialog alertDialog = ((CompassActivity) owner).settingsDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // The package: URI names this app, so the settings screen opens on its own details page,
        // where the user can grant permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((CompassActivity) owner).startActivityForResult(intent, 10);
        // The toast is shown only after the settings screen has
        // been requested with requestCode 10.
        Toast.makeText((CompassActivity) owner, NVApp.Companion.getInstance().getString(R.string.compass_activity_not_found_message), Toast.LENGTH_LONG)
                .show();
    }
}
