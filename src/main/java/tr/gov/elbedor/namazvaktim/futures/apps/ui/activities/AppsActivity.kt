/*
 * Shows the apps screen from its layout; onAppsClick accepts a View like a click handler but
 * changes nothing.
 */
package tr.gov.elbedor.namazvaktim.futures.apps.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import tr.gov.elbedor.namazvaktim.R

class AppsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)
    }

    fun onAppsClick(view: View) {
        // No action is taken on click.
    }

}
