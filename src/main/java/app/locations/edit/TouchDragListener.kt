/*
 * Starts a drag of the row through the activity's itemTouchHelper as soon as the sort handle is
 * touched down. It returns false so the touch is not consumed, and no drag starts while
 * itemTouchHelper is null.
 */
package app.locations.edit

import android.view.MotionEvent
import android.view.View

class TouchDragListener(private val holder: LocationsAdapter.LocationViewHolder) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val holder = this.holder
            val itemTouchHelper = holder.adapter.activity.itemTouchHelper
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder)
            }
        }
        return false
    }
}
