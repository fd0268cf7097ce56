/*
 * Shows the user's saved locations in an editable RecyclerView. An updatable row shows the
 * automatic-location label, and any other row shows a district / city / country line; each row
 * also has a sort handle and a delete icon. Listeners are made on each bind with the row's holder,
 * and they reach back into this adapter through holder.adapter. They share the locations list,
 * removedPosition and removedItem with DeleteClickListener and UndoDeleteListener. Row 0 has its
 * delete icon hidden on each bind.
 */
package app.locations.edit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation

class LocationsAdapter(val activity: LocationsEditActivity, var locations: MutableList<MyLocation>) : RecyclerView.Adapter<LocationsAdapter.LocationViewHolder>() {
    /**
     * Index of the row last taken out by DeleteClickListener. UndoDeleteListener reinserts the row
     * at this same index.
     */
    var removedPosition = 0
    /**
     * Set by DeleteClickListener before any undo listener exists. Reading it before the first
     * delete throws UninitializedPropertyAccessException.
     */
    lateinit var removedItem: MyLocation

    override fun getItemCount(): Int = locations.size

    inner class LocationViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_locations_edit, parent, false)) {
        init {
            val cardView: MaterialCardView = itemView.findViewById(R.id.itemLocEditCvMain)
        }
        val locationText: AppCompatTextView = itemView.findViewById(R.id.itemLocEditTvLocation)
        val sortImage: AppCompatImageView = itemView.findViewById(R.id.itemLocEditImgSort)
        val deleteImage: AppCompatImageView = itemView.findViewById(R.id.itemLocEditImgDelete)

        // Owning adapter, used by the listeners bound to this holder
        val adapter: LocationsAdapter
            get() = this@LocationsAdapter
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val location = locations[position]

        // The updatable entry gets the auto-location label and its own icons. Its delete icon
        // visibility is not changed here.
        if (location.isUpdatable) {
            holder.sortImage.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.location_tab_indicator_first))
            holder.deleteImage.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.ic_delete))
            holder.locationText.text = activity.getString(R.string.auto_location)
        } else {
            holder.locationText.text = String.format("%s / %s / %s", location.district, location.city, location.country)
            holder.sortImage.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.ic_sort))
            // A recycled holder may still have the icon hidden from an earlier bind as row 0, so
            // it is made visible again here.
            holder.deleteImage.visibility = View.VISIBLE
        }

        // The listeners hold the holder rather than the position. They look up the holder's
        // current adapterPosition when they fire.
        holder.sortImage.setOnTouchListener(TouchDragListener(holder))
        holder.deleteImage.setOnClickListener(DeleteClickListener(holder))

        if (position == 0) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.itemLocEditImgDelete).visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return LocationViewHolder(inflater, parent)
    }
}
