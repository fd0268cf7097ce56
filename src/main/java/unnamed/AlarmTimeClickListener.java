/*
 * Handles taps on the sheet's settings-permission dialog buttons, choosing its action by the
 * variant given at construction. Both variants first close settingsPermissionDialog if it exists.
 * Variant 0 then reads the sheet's chosen alarm and passes it to pickAlarmSound, so the sound
 * picker runs again once the dialog is gone.
 */
package unnamed;

import android.view.View;

import alarmsettings.ui.SetAlarmBottomSheet;

import d0.b.c.q_2;

import java.util.Objects;

import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTimeEnum;

/**
 * variant 0: dismisses settingsPermissionDialog and repeats the sound choice for choosedAlarm.
 * variant 1: only dismisses settingsPermissionDialog.
 */
public final class AlarmTimeClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0 and 1 are handled, and any other value ends in a
     * throw.
     */
    public final int variant;
    /**
     * The SetAlarmBottomSheet whose dialog and alarm this listener acts on; it is cast again on
     * every click.
     */
    public final Object owner;

    public AlarmTimeClickListener(int variant, Object owner) {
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
            q_2 alertDialog = ((SetAlarmBottomSheet) this.owner).settingsPermissionDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            return;
        }
        q_2 alertDialog = ((SetAlarmBottomSheet) this.owner).settingsPermissionDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        SetAlarmBottomSheet sheet = (SetAlarmBottomSheet) this.owner;
        AlarmTimeEnum alarmTimeEnum = sheet.choosedAlarm;
        // If choosedAlarm was never set, this branch throws instead of calling pickAlarmSound with
        // null, and the dialog has already been dismissed by then.
        if (alarmTimeEnum == null) {
            h0.i.b.f.k("choosedAlarm");
            throw null;
        }
        sheet.pickAlarmSound(alarmTimeEnum);
        Objects.requireNonNull((SetAlarmBottomSheet) this.owner);
    }
}
