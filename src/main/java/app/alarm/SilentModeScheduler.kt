/*
 * Schedules and cancels a pair of exact AlarmManager broadcasts to SilentModeReceiver around the
 * next prayer of the first saved location. scheduleSilentModes loads that location with its prayer
 * times on the IO scheduler and hands the result, on the main thread, to
 * PrayerTimeScheduleConsumer. The consumer finds today's entry, works out the next prayer, and
 * sets SILENT_MODE_ON five minutes before it and SILENT_MODE_OFF thirty minutes after it.
 * cancelSilentModeAlarms rebuilds PendingIntents with the same receiver, actions and request
 * codes, which is what lets it match and cancel the scheduled pair.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.alarm.settings.dao.FirstLocationPrayerTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.prayer.calc.getCurrentPrayer
import app.cache.workers.ErrorLogConsumer
import androidx.room.RoomSQLiteQuery
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.receivers.SilentModeReceiver

object SilentModeScheduler {

    /**
     * Each request code pairs with one action; scheduling and cancelling must use the same values
     * or the cancel will not match.
     */
    private const val SILENT_MODE_ON_CODE = 2027
    private const val SILENT_MODE_OFF_CODE = 2026

    // Loads the first saved location and schedules silent mode for its next prayer.
    fun scheduleSilentModes() {
        // The query returns at most one row, the location with the lowest order value; with no
        // rows the Maybe completes empty, the consumer gets null and nothing is scheduled.
        val disposable = Maybe.fromCallable(
            FirstLocationPrayerTimesCallable(
                NVDatabase.getInstance().locationDao(),
                RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)
            )
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnEvent(PrayerTimeScheduleConsumer).subscribe(Functions.emptyConsumer(), ErrorLogConsumer)
        CompositeDisposable().add(disposable)
    }


    fun cancelSilentModeAlarms() {
        // The component and action must equal those used when scheduling, since PendingIntent
        // matching compares them along with the request code.
        val intentOn = Intent(NVApp.getInstance(), SilentModeReceiver::class.java)
        intentOn.action = "SILENT_MODE_ON"
        val intentOff = Intent(NVApp.getInstance(), SilentModeReceiver::class.java)
        intentOff.action = "SILENT_MODE_OFF"
        val pendingIntentOn = PendingIntent.getBroadcast(
            NVApp.getInstance(),
            SILENT_MODE_ON_CODE,
            intentOn,
            PendingIntent.FLAG_ONE_SHOT
        )
        val pendingIntentOff = PendingIntent.getBroadcast(
            NVApp.getInstance(),
            SILENT_MODE_OFF_CODE,
            intentOff,
            PendingIntent.FLAG_ONE_SHOT
        )
        // Both the AlarmManager entry and the PendingIntent itself are cancelled.
        if (pendingIntentOn != null) {
            (NVApp.getInstance()
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.cancel(pendingIntentOn)
            pendingIntentOn.cancel()
        }
        if (pendingIntentOff != null) {
            (NVApp.getInstance()
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.cancel(pendingIntentOff)
            pendingIntentOff.cancel()
            n0.log.Logger.verbose("Silent Mode Deactivated")
        }
    }


    /**
     * Runs from doOnEvent, which passes (value, null) on success, (null, null) when empty and
     * (null, error) on failure; only a non-null location leads to scheduling.
     */
    object PrayerTimeScheduleConsumer :
        BiConsumer<ResultLocation?, Throwable?> {
        override fun accept(resultLocation: ResultLocation?, throwable: Throwable?) {
            if (resultLocation != null) {
                val prayerTimes = resultLocation.prayerTimes!!
                // The zone id comes from the location; the !! throws if the location is missing.
                val dateTimeZone = DateTimeZone.forID(resultLocation.location!!.timeZone)
                // Entry whose date falls on today in the location's time zone
                var todayPrayerTimes: PrayerTime? = null
                // Takes the first entry whose date matches today in the location's zone. If none
                // matches, todayPrayerTimes stays null and nothing is scheduled.
                for (prayerTime in prayerTimes) {
                    val gregorianDate = prayerTime.gregorianDate
                    if (gregorianDate != null
                        && gregorianDate.withZone(dateTimeZone).dayOfYear == DateTime.now(dateTimeZone).dayOfYear
                    ) {
                        todayPrayerTimes = prayerTime
                        break
                    }
                }
                if (todayPrayerTimes == null) return
                val prayerNow = getCurrentPrayer(
                    todayPrayerTimes!!,
                    resultLocation.location!!.timeZone!!
                )
                // The prayer following the current one; after isha or at night it is fajr
                val nextPrayerTimeEnum: PrayerTimeEnum =
                    if (prayerNow != PrayerTimeEnum.ISHA && prayerNow != PrayerTimeEnum.NIGHT) {
                        (when (prayerNow) {
                            // Steps to the following prayer, for example ASR gives MAGHRIB; a
                            // current prayer outside FAJR through MAGHRIB would make the !! below
                            // throw.
                            PrayerTimeEnum.FAJR -> PrayerTimeEnum.SUN
                            PrayerTimeEnum.SUN -> PrayerTimeEnum.DHUHR
                            PrayerTimeEnum.DHUHR -> PrayerTimeEnum.ASR
                            PrayerTimeEnum.ASR -> PrayerTimeEnum.MAGHRIB
                            PrayerTimeEnum.MAGHRIB -> PrayerTimeEnum.ISHA
                            else -> null
                        })!!
                    } else {
                        PrayerTimeEnum.FAJR
                    }
                val fireAt: DateTime? = when (nextPrayerTimeEnum) {
                    // At ISHA the next fajr is tomorrow, so today's fajrTime moves one day on
                    // (isha 20:00, fajr 05:30, fires at 05:30 the next day); at NIGHT today's
                    // fajrTime is used unchanged.
                    PrayerTimeEnum.FAJR -> if (prayerNow == PrayerTimeEnum.ISHA) todayPrayerTimes.fajrTime?.plusDays(1) else todayPrayerTimes.fajrTime
                    PrayerTimeEnum.SUN -> todayPrayerTimes.sunTime
                    PrayerTimeEnum.DHUHR -> todayPrayerTimes.dhuhrTime
                    PrayerTimeEnum.ASR -> todayPrayerTimes.asrTime
                    PrayerTimeEnum.MAGHRIB -> todayPrayerTimes.maghribTime
                    PrayerTimeEnum.ISHA -> todayPrayerTimes.ishaTime
                    else -> null
                }
                // Built the same way as in cancelSilentModeAlarms, so a later cancel matches these
                // intents.
                val intentOn = Intent(NVApp.getInstance(), SilentModeReceiver::class.java)
                intentOn.action = "SILENT_MODE_ON"
                val intentOff = Intent(NVApp.getInstance(), SilentModeReceiver::class.java)
                intentOff.action = "SILENT_MODE_OFF"
                val alarmManager = NVApp.getInstance()
                    .getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                val pendingIntentOn = PendingIntent.getBroadcast(
                    NVApp.getInstance(),
                    SILENT_MODE_ON_CODE,
                    intentOn,
                    PendingIntent.FLAG_ONE_SHOT
                )
                val pendingIntentOff = PendingIntent.getBroadcast(
                    NVApp.getInstance(),
                    SILENT_MODE_OFF_CODE,
                    intentOff,
                    PendingIntent.FLAG_ONE_SHOT
                )
                // Without an AlarmManager nothing is scheduled and nothing is logged.
                if (alarmManager != null) {
                    // The ON broadcast fires five minutes before the prayer, for example 12:55 for
                    // a 13:00 dhuhr; a null fireAt makes the !! throw.
                    val soundOffTimeMillis = fireAt?.minusMinutes(5)!!.millis
                    // From API 23 setExactAndAllowWhileIdle is used so the alarm can fire while
                    // the device is idle; older versions use setExact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            soundOffTimeMillis,
                            pendingIntentOn
                        )
                    } else alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        soundOffTimeMillis,
                        pendingIntentOn
                    )
                    // The OFF broadcast fires thirty minutes after the prayer, so the window is
                    // thirty-five minutes, 12:55 to 13:30 in the example above.
                    val soundOnTimeMillis = fireAt!!.plusMinutes(30).millis
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            soundOnTimeMillis,
                            pendingIntentOff
                        )
                    } else alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        soundOnTimeMillis,
                        pendingIntentOff
                    )
                    n0.log.Logger.verbose("Silent Mode Activated")
                }
            }
        }
    }
}
