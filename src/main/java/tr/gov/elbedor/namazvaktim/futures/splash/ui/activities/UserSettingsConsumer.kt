/*
 * Logs a verbose "getUserSettings" line on subscription; SplashActivity uses it as the
 * doOnSubscribe hook of its settings query.
 */
package tr.gov.elbedor.namazvaktim.futures.splash.ui.activities

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import n0.log.Logger

internal object UserSettingsConsumer : Consumer<Disposable> {
    @Throws(Exception::class)
    override fun accept(disposable: Disposable) {
        Logger.verbose("getUserSettings")
    }
}
