/*
 * Records a yes/no click for GMSLocationFromMapActivity. Mode 0 writes false and mode 1 writes
 * true into the shared BooleanRef, and then the activity's alternateDialog is dismissed if it
 * exists.
 */
package unnamed

import android.view.View
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

/**
 * activity must be a GMSLocationFromMapActivity and flag a Ref.BooleanRef, or the casts throw
 * ClassCastException. Any other mode throws NullPointerException.
 */
class GmsMapDialogClickListener(private val mode: Int, private val activity: Any, private val flag: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                flag as Ref.BooleanRef
                flag.element = false

                activity as GMSLocationFromMapActivity
                activity.alternateDialog?.dismiss()
            }

            1 -> {
                flag as Ref.BooleanRef
                flag.element = true

                activity as GMSLocationFromMapActivity
                activity.alternateDialog?.dismiss()
            }

            else -> throw NullPointerException()
        }
    }
}
