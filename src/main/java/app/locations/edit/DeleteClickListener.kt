/*
 * Handles a tap on a saved location's delete icon. The row is taken out of the adapter's list and
 * added to the activity's myLocations list, and a snackbar is shown whose undo action is an
 * UndoDeleteListener. The removed row and its index are stored on the adapter in removedItem and
 * removedPosition, and the undo listener reads them from there.
 */
package app.locations.edit

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import tr.gov.elbedor.namazvaktim.R

class DeleteClickListener(private val holder: LocationsAdapter.LocationViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        val holder = this.holder
        val adapter = holder.adapter

        // A row already being removed (a second quick tap) has no position and is left alone.
        if (holder.adapterPosition < 0) return
        adapter.removedPosition = holder.adapterPosition

        // The row at index 0 is never removed here, which matches LocationsAdapter hiding the
        // delete icon on row 0. removedPosition is still overwritten with 0 in that case.
        if (adapter.removedPosition != 0) {
            adapter.removedItem = adapter.locations[holder.adapterPosition]
            adapter.activity.myLocations.add(adapter.removedItem)
            // The list is shortened before notifyItemRemoved, so the count the RecyclerView sees
            // after the notification matches the list.
            adapter.locations.removeAt(holder.adapterPosition)
            adapter.notifyItemRemoved(holder.adapterPosition)
            val snack = Snackbar.make(holder.itemView, """"${adapter.removedItem.district}" ${adapter.activity.baseContext.getString(R.string.location_is_deleted)}""", Snackbar.LENGTH_LONG)
            val undoText = adapter.activity.baseContext.getString(R.string.undo)
            val undoListener = UndoDeleteListener(adapter)

            snack.setAction(undoText, undoListener)
            // The message view is reached through the snackbar's first child, cast to
            // SnackbarContentLayout, so that its text can be coloured white.
            val textView = ((snack.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView
            textView.setTextColor(Color.WHITE)
            val sbView = snack.view
            sbView.setBackgroundColor(ContextCompat.getColor(adapter.activity.applicationContext, R.color.clrStandartText))
            snack.show()
            // Rebinds every row so that per-position settings, such as the hidden delete icon on
            // index 0, follow the new order.
            adapter.notifyDataSetChanged()
        }
    }
}
