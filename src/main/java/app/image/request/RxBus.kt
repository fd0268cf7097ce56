/*
 * Process-wide event bus: post sends any object to current subscribers, and observe filters them
 * by class.
 */
package app.image.request

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    /**
     * PublishSubject keeps no history, so events posted before a subscription are not delivered to
     * it.
     */
    private val publisher = PublishSubject.create<Any>()

    fun post(event: Any) {
        publisher.onNext(event)
    }

    fun <T> observe(eventType: Class<T>): Observable<T> =
        publisher.ofType(eventType)
}
