/*
 * An RxJava Action that, each time it runs, shows a short toast with the your_location_updated
 * text centred on the screen.
 */
package app.main.location

import android.view.Gravity
import android.widget.Toast
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class LocationUpdatedToast(activity: MainActivity) : Action {

    private val activity = activity

    override fun run() {
        val toast =
            Toast.makeText(activity, activity.getString(R.string.your_location_updated), Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
