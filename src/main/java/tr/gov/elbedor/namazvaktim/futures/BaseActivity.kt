/*
 * Base activity that holds RxJava disposables tied to the activity's lifetime, plus process-wide
 * state in its companion object. When bound, the shared serviceConnection stores the
 * UpdatePrayerTimesService instance and starts a version request. VersionResponseConsumer handles
 * the result and UpdateEventPublisher handles any error. The screen receivers are created lazily
 * and shared by all code in the process.
 */
package tr.gov.elbedor.namazvaktim.futures

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import app.network.api.LocationService
import app.cache.workers.UpdateEventPublisher
import app.cache.workers.VersionResponseConsumer
import app.image.request.ApiClientFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.models.UserSettings
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.futures.app_widgets.receivers.AppWidgetDefaultScreenReceiver
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.receivers.AlarmNotifScreenReceiver
import tr.gov.elbedor.namazvaktim.receivers.PrayerTimesNotifScreenReceiver
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService

open class BaseActivity : AppCompatActivity() {

    /**
     * Both sets are disposed in onDestroy, and a disposed CompositeDisposable disposes anything
     * added later at once, so nothing should be added after destruction.
     */
    val disposables = CompositeDisposable()
    val serviceDisposables = CompositeDisposable()

    companion object {
        // Set only in onServiceConnected; reading it before a binding connects throws
        // UninitializedPropertyAccessException.
        lateinit var updatePrayerTimesService: UpdatePrayerTimesService
        // Single lazily built instances, so each receiver's registration flag is shared by every
        // caller, such as AlarmReceiver.
        val alarmNotifScreenReceiver: AlarmNotifScreenReceiver by lazy { AlarmNotifScreenReceiver() }
        val prayerTimesNotifScreenReceiver: PrayerTimesNotifScreenReceiver by lazy { PrayerTimesNotifScreenReceiver() }
        val appWidgetScreenReceiver: AppWidgetDefaultScreenReceiver by lazy { AppWidgetDefaultScreenReceiver() }
        var currentLanguage: LanguageEnum = LanguageEnum.TR

        // One connection object for all activities, because it lives in the companion object.
        val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                updatePrayerTimesService =
                    (service as UpdatePrayerTimesService.LocalBinder).getService()
                // State shared by the version check callbacks
                val versionRef = Ref.ObjectRef<Any?>()
                // These are mutable holders shared by the consumer and the error handler, so a
                // value written by one is visible to the other. updated starts false and version
                // starts null.
                versionRef.element = null
                val updatedRef = Ref.BooleanRef()
                updatedRef.element = false
                val versionResponseConsumer = VersionResponseConsumer(updatePrayerTimesService, versionRef, updatedRef)
                val updateEventPublisher = UpdateEventPublisher(updatedRef)
                // The request is added to the service's composite rather than this activity's, so
                // destroying the activity does not cancel it. The network call runs on the io
                // scheduler and results arrive on the main thread.
                updatePrayerTimesService.compositeDisposable.add(
                    updatePrayerTimesService.apiService.getVersion()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(versionResponseConsumer, updateEventPublisher)
                )
                n0.log.Logger.verbose("UpdatePrayerTimesService onServiceConnected")
            }

            override fun onServiceDisconnected(name: ComponentName) {
                n0.log.Logger.verbose("UpdatePrayerTimesService onServiceDisconnected")
            }

            override fun onBindingDied(name: ComponentName?) {
                n0.log.Logger.verbose("UpdatePrayerTimesService onBindingDied")
                super.onBindingDied(name)
            }

            override fun onNullBinding(name: ComponentName?) {
                n0.log.Logger.verbose("UpdatePrayerTimesService onNullBinding")
                super.onNullBinding(name)
            }
        }
    }

    override fun onDestroy() {
        if (!serviceDisposables.isDisposed) {
            serviceDisposables.dispose()
        }
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        super.onDestroy()
    }

    /**
     * Built by ApiClientFactory on first access, once per activity instance.
     */
    val locationApiService: LocationService by lazy { ApiClientFactory.createService(LocationService::class.java) }

}
