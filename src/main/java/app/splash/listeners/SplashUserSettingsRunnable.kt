package app.splash.listeners

import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity

/**
 * First run: after the default settings are stored, the language choice is shown. Its cards call
 * SplashActivity.onLanguageClick, which stores the language and moves on.
 */
class SplashUserSettingsRunnable(private val activity: SplashActivity) : Action {
    override fun run() {
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(R.layout.fragment_bottomsheet_language)
        dialog.setCancelable(false)
        dialog.show()
    }
}
