/*
 * RxJava error consumer that passes each throwable it receives to logThrowable.
 */
package app.cache.workers

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        n0.log.Logger.logThrowable(t)
    }
}
