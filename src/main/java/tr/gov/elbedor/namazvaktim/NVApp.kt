/*
 * Holds a process-wide reference to the application object so code without a Context can reach it,
 * and enables vector drawables from resources at startup.
 */
package tr.gov.elbedor.namazvaktim

import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.multidex.MultiDexApplication

class NVApp : MultiDexApplication() {

    companion object {

        private var instance: NVApp? = null
        var analytics: FirebaseAnalytics? = null

        fun getInstance(): NVApp {
            if (instance == null) {
                instance = NVApp()
            }
            return instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Runs when the system constructs the application, so getInstance returns that object from
     * then on.
     */
    init {
        instance = this
    }
}
