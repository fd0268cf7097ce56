/*
 * Rx Function that changes the incoming MyLocation in place and returns it, taking latitude and
 * longitude from each owner location with the same district, city and country. The last match
 * wins, and with no match the location comes back unchanged.
 */
package app.location.callbacks

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation

class LocationCoordinatesMerger<T, R>(
      val owner: LocationsEditActivity.LocationByIdConsumer)
  : Function<Any, Any> {
  
  // Copies the coordinates of a matching location onto the stored one
  override fun apply(t: Any) = (t as MyLocation).apply {
    @Suppress("UNCHECKED_CAST")
    (owner.locations as List<MyLocation>).forEach {
      if (it.district == district && it.city == city && it.country == country) {
        latitude = it.latitude
        longitude = it.longitude
      }
    }
  }
}
