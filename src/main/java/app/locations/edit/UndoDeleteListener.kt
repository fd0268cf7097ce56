/*
 * Reverses the last deletion: it puts removedItem back at removedPosition, notifies the insertion,
 * and takes the item out of the activity's myLocations list.
 */
package app.locations.edit

import android.view.View

class UndoDeleteListener(private val adapter: LocationsAdapter) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.locations.add(adapter.removedPosition, adapter.removedItem)
        adapter.notifyItemInserted(adapter.removedPosition)
        adapter.activity.myLocations.remove(adapter.removedItem)
    }
}
