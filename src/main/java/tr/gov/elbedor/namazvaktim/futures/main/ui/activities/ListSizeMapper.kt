/*
 * Pass-through map that stores the incoming list's size in a shared IntRef and emits the same list
 * unchanged. Any item that is not a list throws ClassCastException.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class ListSizeMapper<T : Any, R>(
        private val listSize: Ref.IntRef
): Function<T, R> {

    override fun apply(t: T): R {
        val list = t as List<*>
        listSize.element = list.size
        return list as R
    }
}
