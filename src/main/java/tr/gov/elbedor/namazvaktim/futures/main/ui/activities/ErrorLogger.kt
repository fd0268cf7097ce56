/*
 * One shared error callback that hands each Throwable to Logger.logThrowable.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import io.reactivex.functions.Consumer

object ErrorLogger: Consumer<Throwable> {

    override fun accept(t: Throwable) {
        n0.log.Logger.logThrowable(t)
    }
}
