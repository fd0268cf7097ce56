/*
 * Casts each value it receives to Throwable and passes it to Logger.logThrowable.
 */
package app.main.location

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Any?>{
    override fun accept(t: Any?) {
        n0.log.Logger.logThrowable(t as Throwable?)
    }
}
