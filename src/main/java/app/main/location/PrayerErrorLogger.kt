package app.main.location

import io.reactivex.functions.Consumer
import n0.log.a

/**
 * The cast assumes only Throwables arrive here. Any other value throws ClassCastException.
 */
object PrayerErrorLogger : Consumer<Any> {
    override fun accept(t: Any) {
        a.c(t as Throwable)
    }
}
