/*
 * Click listener for a dialog button. Mode 0 stores false and mode 1 stores true in a shared
 * BooleanRef, and both then dismiss the AlertDialog held in a shared ObjectRef.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * Any mode other than 0 or 1 throws NullPointerException. A null dialog is skipped, and arguments
 * of the wrong type fail at the casts.
 */
class DismissDialogClickListener(private val mode: Int, private val flag: Any, private val dialogRef: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                flag as Ref.BooleanRef
                flag.element = false

                dialogRef as Ref.ObjectRef<Any>
                (dialogRef.element as AlertDialog?)?.dismiss()
            }

            1 -> {
                flag as Ref.BooleanRef
                flag.element = true

                dialogRef as Ref.ObjectRef<Any>
                (dialogRef.element as AlertDialog?)?.dismiss()
            }

            else -> throw NullPointerException()
        }
    }
}
