/*
 * Handles the buttons of SettingsActivity's openAppSettingsDialog, chosen by variant. A null
 * dialog is not skipped: both variants then throw an uninitialized-property exception that names
 * openAppSettingsDialog. Otherwise both variants dismiss the dialog, and variant 0 also opens this
 * app's system details page with request code 10.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity;

/**
 * variant 0: dismisses openAppSettingsDialog and opens the app's settings (requestCode 10).
 * variant 1: only dismisses openAppSettingsDialog.
 */
public final class OpenAppSettingsClickListener implements View.OnClickListener {
    /**
     * Either 0 or 1; anything else throws.
     */
    public final int variant;
    /**
     * The SettingsActivity acted on, cast on every click.
     */
    public final Object owner;

    public OpenAppSettingsClickListener(int variant, Object owner) {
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
            AlertDialog alertDialog = ((SettingsActivity) owner).openAppSettingsDialog;
            // The dialog has to be created before this listener runs; if the field is still null,
            // the click ends in an exception.
            if (alertDialog == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("openAppSettingsDialog");
                throw null;
            }
            alertDialog.dismiss();
            return;
        }
        AlertDialog alertDialog = ((SettingsActivity) owner).openAppSettingsDialog;
        if (alertDialog == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("openAppSettingsDialog");
            throw null;
        }
        // The dialog is dismissed before settings opens, so it is no longer showing when the user
        // comes back.
        alertDialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:tr.gov.elbedor.namazvaktim"));
        ((SettingsActivity) owner).startActivityForResult(intent, 10);
    }
}
