/*
 * Dialog button listener that does nothing, so pressing its button only closes the dialog.
 */
package tr.gov.elbedor.namazvaktim.futures.settings.ui.activities

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        //no-op
    }
}
