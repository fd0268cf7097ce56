/*
 * Resets admin area, country and the built Address to null, so values from an earlier lookup
 * cannot leak into a later completion step.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.models.Address

// Clears the collected values when the lookup is subscribed to.
class ClearRefsConsumer<T>(
        private val adminArea: Ref.ObjectRef<String?>,
        private val country: Ref.ObjectRef<String?>,
        private val address: Ref.ObjectRef<Address?>
): Consumer<T> {

    override fun accept(t: T) {
        adminArea.element = null
        country.element = null
        address.element = null
    }

}
