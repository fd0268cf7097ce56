/*
 * Pass-through map that records the incoming list's size in the shared IntRef, logs that size at
 * verbose level, and emits the same list unchanged.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LocationCountMapper<T : Any, R>(
        private val locationCount: Ref.IntRef
): Function<T, R> {

    override fun apply(t: T): R {
        val locations = t as List<*>
        locationCount.element = locations.size
        n0.log.Logger.verbose("Locations count: %d", locationCount.element)
        return locations as R
    }
}
