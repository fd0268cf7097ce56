/*
 * Completion action that saves the response's version into user settings on the IO scheduler.
 * Then, on the main thread, it logs and posts EventUpdatePrayerTimes carrying the owner's shared
 * updateSucceeded flag.
 */
package app.cache.workers

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.dao.UpdatePrayerTimeVersionCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.RxBus
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

class PrayerTimeVersionAction(val updateTimes: UpdateTimesConsumer) : Action {
    override fun run() {
        n0.log.Logger.verbose("subscribe")
        val dao = NVDatabase.getInstance().userSettingsDao()
        // resultObject is force-unwrapped, so a response without it throws inside run.
        Single.fromCallable(UpdatePrayerTimeVersionCallable(dao, updateTimes.response.resultObject!!.version))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent(object: BiConsumer<Int?, Throwable?> {
                override fun accept(integer: Int?, e: Throwable?) {
                n0.log.Logger.verbose("RxBus published EventUpdatePrayerTimes(%s))", updateTimes.owner.updateSucceeded.element.toString())
                RxBus.post(RxEvent.EventUpdatePrayerTimes(updateTimes.owner.updateSucceeded.element))
            }
        })
            .subscribe()
    }
}
