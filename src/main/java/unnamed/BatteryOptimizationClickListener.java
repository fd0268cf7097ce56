/*
 * Handles the two buttons of the sheet's battery dialog, chosen by variant. Variant 1 closes the
 * dialog and writes isUnmonitoredAppNotShowAgain = true to the namaz_vaktim_pref preferences, so
 * the choice outlives the sheet. Variant 0 tries to open a device-specific battery settings
 * screen. Both variants check getActivity() first, so nothing that needs an activity runs once the
 * sheet is detached.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import alarmsettings.ui.SetAlarmBottomSheet;

import d0.b.c.q_2;

import tr.gov.elbedor.namazvaktim.NVApp;

/**
 * variant 0: opens Samsung's battery screen if the device has it.
 * variant 1: dismisses the dialog and remembers not to show it again.
 */
public final class BatteryOptimizationClickListener implements View.OnClickListener {
    public final int variant;
    public final Object owner;

    public BatteryOptimizationClickListener(int variant, Object owner) {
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
            q_2 dialog = ((SetAlarmBottomSheet) owner).dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // getActivity() is checked because requireActivity() throws when the sheet is not
            // attached; a detached sheet skips the preference write, though its dialog is still
            // dismissed.
            if (((SetAlarmBottomSheet) owner).getActivity() != null) {
                Context context = (Context) ((SetAlarmBottomSheet) owner).requireActivity();
                h0.i.b.f.d(context, "requireActivity()");
                h0.i.b.f.e(context, "context");
                // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
                SharedPreferences sharedPref = context.getSharedPreferences("namaz_vaktim_pref", 0);
                h0.i.b.f.d(sharedPref, "sharedPref");
                SharedPreferences.Editor editor = sharedPref.edit();
                SharedPreferences.Editor editor2 = editor;
                h0.i.b.f.b(editor2, "editor");
                editor2.putBoolean("isUnmonitoredAppNotShowAgain", true);
                // apply() saves the edit in the background and returns at once, so the click
                // handler does not wait on disk.
                editor.apply();
            }
            return;
        }
        if (((SetAlarmBottomSheet) owner).getActivity() != null) {
            Activity activity = ((SetAlarmBottomSheet) owner).requireActivity();
            h0.i.b.f.d(activity, "requireActivity()");
            h0.i.b.f.e(activity, "activity");
            // A one-element array of candidate screens; the loop below starts the first one that
            // resolves and then returns.
            Intent[] intents = {new Intent()
                    .setComponent(new ComponentName("com.samsung.android.lool",
                    "com.samsung.android.sm.ui.battery.BatteryActivity"))};
            for (int i = 0; i < intents.length; i++) {
                Intent intent = intents[i];
                // 65536 = PackageManager.MATCH_DEFAULT_ONLY
                if (NVApp.Companion.getInstance().getPackageManager().resolveActivity(intent, 65536) != null) {
                    // A non-null resolveActivity result means a matching activity exists. If none
                    // resolves, the loop ends and the tap does nothing, and this variant never
                    // dismisses the dialog itself.
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        n0.log.Logger.debug("Smart manager not installed on this device");
                        return;
                    }
                }
            }
        }
    }
}
