/*
 * Schedules exact alarm-clock broadcasts for each prayer of each saved location, both at the
 * prayer time and a set number of minutes before it. scheduleAllLocations reads each location's
 * alarm settings, loads today's prayer-time row and passes it to scheduleAllPrayers, which calls
 * scheduleLocationAlarm once per prayer. scheduleLocationAlarm clears that prayer's two request
 * codes, then for each type that is not muted either schedules the stored time or, when that time
 * has passed, looks up tomorrow's row and schedules from it. scheduleAlarm packs the alarm details
 * into the broadcast sent to AlarmReceiver, and cancelAlarm rebuilds the same intent to remove it.
 * Database reads run on the io scheduler, and results, toasts and scheduling come back on the main
 * thread.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.alarm.receivers.AlarmReceiver
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocationAlarm
import tr.gov.elbedor.namazvaktim.models.PrayerTime

/**
 * Holds no state. Each call reads settings and times afresh from NVDatabase, and the scheduled
 * alarms are held by AlarmManager under their request codes.
 */
object AlarmScheduler {
    /**
     * Re-arms alarms for every location in one pass. scheduleLocationAlarm cancels before it
     * schedules, so calling this again replaces alarms instead of adding duplicates.
     */
    fun scheduleAllLocations() {
        // The settings list is read off the main thread, and flatMapIterable then emits one
        // settings record at a time.
        NVDatabase.getInstance().locationDao().getLocationAlarmSettingsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .flatMapIterable { it }
                .flatMap { settings ->
                    val location = settings.location ?: error("null")
                    // Today's row is keyed by the epoch millis of local midnight in the location's
                    // zone. For example, midnight in a UTC+3 zone is 21:00 UTC of the previous
                    // day, so the key follows the location's calendar day, not the device's.
                    NVDatabase.getInstance().prayerTimeDao().let {
                        // An exception thrown in this lambda, such as from error("null") or a
                        // missing id, is not covered by the inner onErrorReturn. It goes to the
                        // outer one instead, which shows the toast and completes the stream.
                        val locationId = location.id!!.toInt()
                        val timeZone = location.timeZone!!
                        it.getPrayerTimeObservable(
                                DateTime.now(DateTimeZone.forID(timeZone))
                                        .withTime(0, 0, 0, 0)
                                        .millis, locationId)
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .toObservable()
                            .map { prayerTime ->
                                scheduleAllPrayers(location.id!!.toInt(),
                                        location.district!!,
                                        location.timeZone!!,
                                        prayerTime,
                                        settings.alarmSettings!!)
                            }
                            // A failed location is reported and skipped, so the others still get their alarms.
                            .onErrorReturn {
                                // This runs on the main thread because observeOn moved the inner
                                // stream there before map and onErrorReturn.
                                Toast.makeText(NVApp.getInstance(), NVApp.getInstance().getString(R.string.alarm_cannot_setted), Toast.LENGTH_LONG).show()
                                n0.log.Logger.logThrowable(it)
                            }
                }.onErrorReturn {
                    // Reached only by errors outside a location's inner stream, such as reading
                    // the settings list or building a location's query. After it runs, the stream
                    // completes.
                    Toast.makeText(NVApp.getInstance(), NVApp.getInstance().getString(R.string.alarm_cannot_setted), Toast.LENGTH_LONG).show()
                    n0.log.Logger.logThrowable(it)
                }.subscribe()
                .addTo(CompositeDisposable())
    }

    /**
     * Cancels the broadcast alarm registered under requestCode. PendingIntents match on action and
     * component, not on extras, so this bare intent finds the one scheduleAlarm created with the
     * same code. The action string must stay identical in both methods.
     */
    fun cancelAlarm(requestCode: Int) {
        val notifyIntent = Intent(NVApp.getInstance(), AlarmReceiver::class.java)
        notifyIntent.action = "NAMAZ_VAKTIM_ALARM_ACTION"
        // If no matching PendingIntent exists, getBroadcast without FLAG_NO_CREATE creates a new
        // one, and the two cancels below then discard it.
        PendingIntent.getBroadcast(NVApp.getInstance(),
                requestCode,
                notifyIntent,
                PendingIntent.FLAG_ONE_SHOT)?.let {
            (NVApp.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.cancel(it)
            // Cancelling the PendingIntent, not only the alarm, means a later getBroadcast with
            // this code builds a fresh intent carrying the new extras.
            it.cancel()
        }
    }

    /**
     * Registers one exact alarm for item.time under request code alarmID. scheduleLocationAlarm
     * passes alarmTypeOrdinal as 0 for the on-time alarm and 1 for the before-time alarm, and sets
     * item.time to the moment to fire before calling.
     */
    fun scheduleAlarm(item: MyLocationAlarm, alarmID: Int, alarmTypeOrdinal: Int) {
        val notifyIntent = Intent(NVApp.getInstance(), AlarmReceiver::class.java)
        notifyIntent.action = "NAMAZ_VAKTIM_ALARM_ACTION"
        // These extras are delivered to AlarmReceiver with the broadcast, so changing a key or a
        // value's type here changes what the receiver gets.
        notifyIntent.putExtra("notification_id", alarmID)
        notifyIntent.putExtra("notification_district", item.locationName)
        notifyIntent.putExtra("notification_before_min", item.beforeAlarmMin)
        // Ordinals are sent instead of enum values, so reordering PrayerTimeEnum shifts both the
        // numbers sent here and the request codes built in scheduleLocationAlarm.
        notifyIntent.putExtra("prayer_time_ordinal", item.prayerTimeEnum.ordinal)
        notifyIntent.putExtra("notification_date", DateTime(item.time).withZone(DateTimeZone.forID(item.timeZone)).millis)
        notifyIntent.putExtra("notification_timezone", item.timeZone)
        notifyIntent.putExtra("sound_path_on_time", item.alarmOnTimeSoundPath)
        notifyIntent.putExtra("sound_path_before_time", item.alarmBeforeTimeSoundPath)
        notifyIntent.putExtra("alarm_time_enum_ordinal", alarmTypeOrdinal)
        notifyIntent.putExtra("notification_adhan", item.defaultAdhanPath)
        // The broadcast fires the alarm; the alarm-clock "show" intent opens the app instead.
        // item.time must be non-null here.
        val notifyPendingIntent =
                PendingIntent.getBroadcast(NVApp.getInstance(),
                        alarmID,
                        notifyIntent,
                        PendingIntent.FLAG_ONE_SHOT)
        (NVApp.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.setAlarmClock(
                AlarmManager.AlarmClockInfo(item.time?.millis!!, PendingIntent.getActivity(NVApp.getInstance(), alarmID,
                        Intent(NVApp.getInstance(), SplashActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)), notifyPendingIntent)

        n0.log.Logger.verbose("${item.locationName} $alarmID added")
    }

    /**
     * Handles one prayer of one location: it clears both alarms, then re-creates each one whose
     * type is not MUTED. A time already past is moved to the same prayer in tomorrow's row, which
     * is fetched asynchronously, so the method can return before that alarm is set.
     */
    fun scheduleLocationAlarm(myLocationAlarm: MyLocationAlarm) {
        // Request codes: location * 100 + prayer ordinal * 10 + (0 on time, 1 before time)
        val alarmID = myLocationAlarm.locationID * 100 + myLocationAlarm.prayerTimeEnum.ordinal * 10 + 0
        // Example: location 34 and a prayer with ordinal 2 give 3420 for on time and 3421 for
        // before time. The codes stay distinct only while ordinals are below 10.
        val beforeAlarmID = myLocationAlarm.locationID * 100 + myLocationAlarm.prayerTimeEnum.ordinal * 10 + 1

        // now is taken once and compared against both the on-time and the before-time moments.
        val now = DateTime().withZone(DateTimeZone.forID(myLocationAlarm.timeZone))
        // Both codes are cleared first, so a type switched to MUTED ends with no pending alarm,
        // and scheduling again replaces the old alarm instead of duplicating it.
        cancelAlarm(alarmID)
        cancelAlarm(beforeAlarmID)

        if (myLocationAlarm.alarmTypeEnumOnTime != AlarmTypeEnum.MUTED) {
            var alarmTime = myLocationAlarm.time

            if (alarmTime!!.isBefore(now)) {
                // Tomorrow's row is keyed by the next day's local midnight in the location's zone,
                // the same kind of key scheduleAllLocations uses for today.
                NVDatabase.getInstance().prayerTimeDao().let {
                    it.getPrayerTime(
                            DateTime.now(DateTimeZone.forID(myLocationAlarm.timeZone))
                                    .plusDays(1)
                                    .withTime(0, 0, 0, 0)
                                    .millis, myLocationAlarm.locationID)
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent { tomorrow, error ->
                            if (error == null && tomorrow != null) {
                                // Each of the six prayers maps to its own column of tomorrow's
                                // row, and any other enum value yields null.
                                alarmTime = when (myLocationAlarm.prayerTimeEnum) {
                                    PrayerTimeEnum.FAJR -> tomorrow.fajrTime!!
                                    PrayerTimeEnum.SUN -> tomorrow.sunTime!!
                                    PrayerTimeEnum.DHUHR -> tomorrow.dhuhrTime!!
                                    PrayerTimeEnum.ASR -> tomorrow.asrTime!!
                                    PrayerTimeEnum.MAGHRIB -> tomorrow.maghribTime!!
                                    PrayerTimeEnum.ISHA -> tomorrow.ishaTime!!
                                    else -> null
                                }

                                // time is overwritten just before scheduleAlarm because
                                // scheduleAlarm reads the fire moment from item.time. Both
                                // callbacks run on the main thread, so each one sets time and
                                // schedules without the other running in between.
                                myLocationAlarm.time = alarmTime
                                scheduleAlarm(myLocationAlarm, alarmID, 0)
                            } else {
                                Toast.makeText(NVApp.getInstance(), NVApp.getInstance().getString(R.string.alarm_cannot_setted), Toast.LENGTH_LONG).show()
                            }
                        }
                        .doOnError {
                            Toast.makeText(NVApp.getInstance(), NVApp.getInstance().getString(R.string.alarm_cannot_setted), Toast.LENGTH_LONG).show()
                            n0.log.Logger.logThrowable(it)
                        }
                        .subscribe()
                        .addTo(CompositeDisposable())
            } else {
                // This is the same instant already stored. Setting it keeps both branches alike:
                // time always equals what was scheduled.
                myLocationAlarm.time = alarmTime
                scheduleAlarm(myLocationAlarm, alarmID, 0)
            }
        }

        // When the on-time block went asynchronous, its callback has not run yet. At this point
        // time still holds the value the object was built with, and the before-time moment is
        // computed from it.
        if (myLocationAlarm.alarmTypeEnumBeforeTime != AlarmTypeEnum.MUTED) {
            // Example: a prayer at 05:30 with beforeAlarmMin 15 gives 05:15.
            var alarmTime = myLocationAlarm.time?.minusMinutes(myLocationAlarm.beforeAlarmMin!!)

            // This checks the reminder's moment, not the prayer's. At 05:20, the 05:15 reminder is
            // past and moves to tomorrow's 05:30 minus 15, while today's 05:30 on-time alarm is
            // still scheduled.
            if (alarmTime!!.isBefore(now)) {
                NVDatabase.getInstance().prayerTimeDao().let {
                    it.getPrayerTime(
                            DateTime.now(DateTimeZone.forID(myLocationAlarm.timeZone))
                                    .plusDays(1)
                                    .withTime(0, 0, 0, 0)
                                    .millis, myLocationAlarm.locationID)
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent { tomorrow, error ->
                            if (error == null && tomorrow != null) {
                                alarmTime = when (myLocationAlarm.prayerTimeEnum) {
                                    PrayerTimeEnum.FAJR -> tomorrow.fajrTime!!
                                    PrayerTimeEnum.SUN -> tomorrow.sunTime!!
                                    PrayerTimeEnum.DHUHR -> tomorrow.dhuhrTime!!
                                    PrayerTimeEnum.ASR -> tomorrow.asrTime!!
                                    PrayerTimeEnum.MAGHRIB -> tomorrow.maghribTime!!
                                    PrayerTimeEnum.ISHA -> tomorrow.ishaTime!!
                                    else -> null
                                }

                                // The lead time is subtracted from tomorrow's prayer as well, so
                                // the reminder keeps the same offset.
                                myLocationAlarm.time = alarmTime?.minusMinutes(myLocationAlarm.beforeAlarmMin!!)
                                scheduleAlarm(myLocationAlarm, beforeAlarmID, 1)
                            } else {
                                Toast.makeText(NVApp.getInstance(), NVApp.getInstance().getString(R.string.alarm_cannot_setted), Toast.LENGTH_LONG).show()
                            }
                        }
                        .doOnError {
                            Toast.makeText(NVApp.getInstance(), NVApp.getInstance().getString(R.string.alarm_cannot_setted), Toast.LENGTH_LONG).show()
                            n0.log.Logger.logThrowable(it)
                        }
                        .subscribe()
                        .addTo(CompositeDisposable())
            } else {
                myLocationAlarm.time = alarmTime
                scheduleAlarm(myLocationAlarm, beforeAlarmID, 1)
            }
        }
    }

    /**
     * Schedules all six prayers from one day's row and one settings record. Each call builds a new
     * MyLocationAlarm, so the time field that scheduleLocationAlarm overwrites is not shared
     * between prayers.
     */
    fun scheduleAllPrayers(locationID: Int, district: String, timeZone: String, prayerTime: PrayerTime, alarmSettings: AlarmSettings) {
        // Fajr
        scheduleLocationAlarm(MyLocationAlarm(
                locationID,
                district,
                timeZone,
                alarmSettings,
                prayerTime,
                PrayerTimeEnum.FAJR))

        // Sun
        scheduleLocationAlarm(MyLocationAlarm(
                locationID,
                district,
                timeZone,
                alarmSettings,
                prayerTime,
                PrayerTimeEnum.SUN))

        // Dhuhr
        scheduleLocationAlarm(MyLocationAlarm(
                locationID,
                district,
                timeZone,
                alarmSettings,
                prayerTime,
                PrayerTimeEnum.DHUHR))

        // Asr
        scheduleLocationAlarm(MyLocationAlarm(
                locationID,
                district,
                timeZone,
                alarmSettings,
                prayerTime,
                PrayerTimeEnum.ASR))

        // Maghrib
        scheduleLocationAlarm(MyLocationAlarm(
                locationID,
                district,
                timeZone,
                alarmSettings,
                prayerTime,
                PrayerTimeEnum.MAGHRIB))

        // Isha
        scheduleLocationAlarm(MyLocationAlarm(
                locationID,
                district,
                timeZone,
                alarmSettings,
                prayerTime,
                PrayerTimeEnum.ISHA))
    }
}
