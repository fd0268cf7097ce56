/*
 * Handles the two buttons of the dialog on HMSMosquesNearLocationActivity, chosen by variant. Both
 * variants close the dialog when it exists. Variant 0 then opens this app's system details page
 * with startActivityForResult and request code 10. Variant 1 leaves the screen through
 * finishAfterTransition.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSMosquesNearLocationActivity;

/**
 * variant 0: dismisses the dialog and opens the app's settings (requestCode 10).
 * variant 1: dismisses the dialog and finishes the screen.
 */
public final class SettingsDialogClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; other values end in a throw.
     */
    public final int variant;
    /**
     * The mosque screen acted on, cast on every click.
     */
    public final Object owner;

    public SettingsDialogClickListener(int variant, Object owner) {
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
            AlertDialog dialog = ((HMSMosquesNearLocationActivity) owner).dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            ((HMSMosquesNearLocationActivity) owner).finishAfterTransition();
            return;
        }
        AlertDialog dialog = ((HMSMosquesNearLocationActivity) owner).dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The package: URI names this app, so the details page for it opens, and the result
        // returns with request code 10.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((HMSMosquesNearLocationActivity) owner).startActivityForResult(intent, 10);
    }
}
