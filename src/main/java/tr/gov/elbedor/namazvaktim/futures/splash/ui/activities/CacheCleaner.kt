/*
 * Recursively deletes every entry in the parent of the app's cache directory and logs each name.
 * SplashActivity applies it as a doOnNext step, so it runs once for each emitted item.
 */
package tr.gov.elbedor.namazvaktim.futures.splash.ui.activities

import app.image.request.RecursiveFileDeleter
import io.reactivex.functions.Consumer
import java.io.File
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.NVApp

internal object CacheCleaner : Consumer<Boolean> {
    @Throws(Exception::class)
    override fun accept(result: Boolean) {
        val baseDir = File(NVApp.getInstance().cacheDir.parent!!)
        if (baseDir.exists()) {
            for (filename in baseDir.list()!!) {
                RecursiveFileDeleter.deleteRecursively(File(baseDir, filename))
                Logger.debug("**************** File /data/data/APP_PACKAGE/$filename DELETED *******************")
            }
        }
    }
}
