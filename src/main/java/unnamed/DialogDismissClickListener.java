/*
 * Handles the buttons of the sheet's storage-permission dialog, chosen by variant. Both variants
 * close storagePermissionDialog if it exists. Variant 0 then opens this app's details page in
 * system settings with startActivityForResult and request code 10, so the result is delivered back
 * to the sheet.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import alarmsettings.ui.SetAlarmBottomSheet;

import d0.b.c.q_2;

/**
 * variant 0: dismisses storagePermissionDialog and opens the app's settings (requestCode 10).
 * variant 1: only dismisses storagePermissionDialog.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; anything else ends in a throw.
     */
    public final int variant;
    public final Object owner;

    public DialogDismissClickListener(int variant, Object owner) {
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
            q_2 alertDialog = ((SetAlarmBottomSheet) owner).storagePermissionDialog;
            // The dialog field may be null, so the dismiss is skipped rather than failing.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            return;
        }
        q_2 alertDialog = ((SetAlarmBottomSheet) owner).storagePermissionDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // The action string has the same value as Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((SetAlarmBottomSheet) owner).startActivityForResult(intent, 10);
    }
}
