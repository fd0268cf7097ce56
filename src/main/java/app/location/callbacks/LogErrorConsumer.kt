package app.location.callbacks

import io.reactivex.functions.Consumer

/**
 * Single shared instance that passes every error to n0.log.Logger.logThrowable.
 */
internal object LogErrorConsumer : Consumer<Throwable>  {

    override fun accept(t: Throwable) {
        n0.log.Logger.logThrowable(t)
    }

}
