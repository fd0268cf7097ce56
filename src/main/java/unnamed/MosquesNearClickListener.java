/*
 * Handles the two buttons of the dialog on GMSMosquesNearLocationActivity, chosen by variant. Both
 * variants dismiss the dialog when it exists. Variant 0 then opens this app's system details page
 * with startActivityForResult and request code 10. Variant 1 leaves the screen through
 * finishAfterTransition, so any exit transition plays first.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSMosquesNearLocationActivity;

/**
 * variant 0: dismisses the dialog and opens the app's settings (requestCode 10).
 * variant 1: dismisses the dialog and finishes the screen.
 */
public final class MosquesNearClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; other values throw.
     */
    public final int variant;
    /**
     * The mosque screen acted on, cast on every click.
     */
    public final Object owner;

    public MosquesNearClickListener(int variant, Object owner) {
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
            AlertDialog dialog = ((GMSMosquesNearLocationActivity) owner).dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            ((GMSMosquesNearLocationActivity) owner).finishAfterTransition();
            return;
        }
        AlertDialog dialog = ((GMSMosquesNearLocationActivity) owner).dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The package: URI points at this app, so the settings details page opens for it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((GMSMosquesNearLocationActivity) owner).startActivityForResult(intent, 10);
    }
}
