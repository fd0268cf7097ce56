/*
 * Passes each value it receives, cast to Throwable, to Logger.logThrowable.
 */
package app.main.location

import io.reactivex.functions.Consumer
import n0.log.Logger

object AlarmErrorLogger : Consumer<Any> {
    override fun accept(t: Any) {
        Logger.logThrowable(t as Throwable)
    }
}
