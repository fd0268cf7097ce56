/*
 * Handles the two buttons of the LocationsEditActivity dialog, chosen by variant. Both variants
 * dismiss the dialog if it is present. Variant 0 opens this app's system details page with request
 * code 10. Variant 1 unchecks the update switch, so the setting stays off when the user declines.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

import d0.b.c.q_2;

import tr.gov.elbedor.namazvaktim.R;
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity;

/**
 * variant 0: dismisses the dialog and opens the app's settings (requestCode 10).
 * variant 1: dismisses the dialog and turns the update switch off.
 */
public final class UpdateSwitchClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; other values throw.
     */
    public final int variant;
    /**
     * The LocationsEditActivity acted on, cast on every click.
     */
    public final Object owner;

    public UpdateSwitchClickListener(int variant, Object owner) {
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
            q_2 dialog = ((LocationsEditActivity) owner).dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // The switch is looked up by id through the activity's cached-view lookup.
            SwitchMaterial updateSwitch = (SwitchMaterial) ((LocationsEditActivity) owner).findCachedViewById(R.id.itemLocEditSwitchUpdate);
            h0.i.b.f.d(updateSwitch, "itemLocEditSwitchUpdate");
            // Unchecking the switch here keeps it in step with the declined dialog.
            updateSwitch.setChecked(false);
            return;
        }
        q_2 dialog = ((LocationsEditActivity) owner).dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((LocationsEditActivity) owner).startActivityForResult(intent, 10);
    }
}
