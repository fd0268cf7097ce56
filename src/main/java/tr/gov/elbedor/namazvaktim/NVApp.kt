package tr.gov.elbedor.namazvaktim

import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.analytics.FirebaseAnalytics
import d0.r.b

class NVApp : b() {

    companion object {

        private var instance: NVApp? = null
        lateinit var firebaseAnalytics: FirebaseAnalytics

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

    init {
        // Records the instance the system constructs, so getInstance returns that one instead of
        // building another.
        instance = this
    }
}
