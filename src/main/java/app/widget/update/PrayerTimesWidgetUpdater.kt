/*
 * Renders a prayer-times home-screen widget from today's and tomorrow's prayer records, as an
 * RxJava Function that returns Unit. The apply method stores the two records on the task's service
 * and works out the current prayer. It then fills a RemoteViews with the district, the remaining
 * time and each prayer time shown in the location's time zone, and colors the rows by which prayer
 * is current. Last, it pushes the views to the widget manager and discards them. The current and
 * previous prayer, the change flag and the from-Isha flag live on the service and carry over
 * between calls, so each pass depends on what earlier passes left there. Two private helpers write
 * a zoned time into a view and set a text color from a color resource.
 */
package app.widget.update

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import app.prayer.calc.getCurrentPrayer
import app.prayer.calc.getRemainingPeriod
import app.prayer.calc.getRemainingTimeText

import io.reactivex.functions.Function

import org.joda.time.format.DateTimeFormatter

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService

/**
 * Reads the service, context, widget manager and widget id from the wrapped task on every call.
 * The wildcard suppression keeps the list parameter type as a plain List of PrayerTime so the
 * signature lines up with Function's apply.
 */
class PrayerTimesWidgetUpdater(private val task: PrayerTimesUpdater<*, *>) : Function<List<@kotlin.jvm.JvmSuppressWildcards PrayerTime?>, Unit> {
    /**
     * The list must hold at least two non-null records: index 0 is taken as the current day and
     * index 1 as tomorrow.
     */
    override fun apply(prayerTimeList: List<PrayerTime?>): Unit {
        // An empty list stops the service and returns before the widget manager is called, so the
        // widget keeps whatever it last displayed.
        if (prayerTimeList.isEmpty()) {
            n0.log.Logger.debug("Cannot to get current and tomorrow prayer times from DB.")
            task.service.stopSelf()

            return
        }

        // Replaces the stored pair on every call; the service's resultLocation and its location
        // must already be set or the non-null assertions throw.
        task.service.resultLocationDailyPrayerTime = ResultLocationDailyPrayerTime(
            task.service.resultLocation!!.location!!,
            prayerTimeList[0]!!,
            prayerTimeList[1]!!
        )

        // On a requested recalculation, the current prayer is computed and also copied into the
        // previous prayer, so the change check further down sees no change on this pass. Clearing
        // the flag means the next call skips this unless something sets it again.
        if (task.service.shouldRecalculate) {
            task.service.currentPrayerTimeEnum = getCurrentPrayer(task.service.resultLocationDailyPrayerTime!!.currentDayPrayerTime!!,
                task.service.resultLocationDailyPrayerTime!!.location!!.timeZone!!
            )
            task.service.previousPrayerTimeEnum = task.service.currentPrayerTimeEnum
            task.service.shouldRecalculate = false
        }

        // Local copies of the task's parts; context and manager are nullable and are asserted only
        // where used.
        val service = task.service
        val context = task.context
        val manager = task.manager
        val widgetId = task.widgetId

        val dateFormatter = service.dateFormatter
        val resultLocationDailyPrayerTime = service.resultLocationDailyPrayerTime
        val location = service.resultLocation

        // If the location, the stored pair or the time formatter is missing, no views are built,
        // but the widget manager is still called at the end with whatever remoteViews the service
        // holds, which may be null.
        if (location != null && resultLocationDailyPrayerTime != null && service.timeFormatter != null) {
            // A new RemoteViews from the default widget layout is created only when the service
            // holds none. Since the field is nulled at the end of each call, each pass normally
            // starts from the layout's defaults.
            if (service.remoteViews == null) {
                service.remoteViews = RemoteViews(NVApp.getInstance().packageName, R.layout.app_widget_default)
            }

            val currentPrayerTime = resultLocationDailyPrayerTime.currentDayPrayerTime!!
            val tomorrowPrayerTime = resultLocationDailyPrayerTime.tomorrowPrayerTime!!
            val resultLocation = service.resultLocation

            // The current prayer is recomputed on every call from the current-day record in the
            // location's time zone, overriding whatever the recalculation step stored.
            val currentPrayerTimeEnum = getCurrentPrayer(currentPrayerTime, resultLocationDailyPrayerTime.location!!.timeZone!!)
            service.currentPrayerTimeEnum = currentPrayerTimeEnum

            val previousPrayer = service.previousPrayerTimeEnum
            // Detects a prayer change against the value left by an earlier call. For example,
            // previous ASR and current MAGHRIB sets previous to MAGHRIB and raises
            // prayerTimeChanged. It also binds UpdatePrayerTimesService with BIND_AUTO_CREATE,
            // which starts the service if it is not running. While previous is null, nothing here
            // fires and it stays null.
            if (previousPrayer != null && previousPrayer !== service.currentPrayerTimeEnum) {
                service.previousPrayerTimeEnum = currentPrayerTimeEnum
                service.prayerTimeChanged = true

                val intent = Intent(service.applicationContext, UpdatePrayerTimesService::class.java)
                service.applicationContext.bindService(intent, BaseActivity.serviceConnection, Context.BIND_AUTO_CREATE)
            }

            DateTime.now(DateTimeZone.forID(resultLocation!!.location!!.timeZone))

            service.remainingPeriod = getRemainingPeriod(currentPrayerTime,
                tomorrowPrayerTime,
                resultLocation.location!!.timeZone!!
            )
            // Label text for the remaining time; the next calls write it followed by ": " and the
            // district name into their views.
            service.remainingTimeStr = getRemainingTimeText(context!!, currentPrayerTime, resultLocation.location!!.timeZone!!)

            service.remoteViews?.setTextViewText(R.id.appWidgetDefaultTvLocation, resultLocation.location!!.district)
            service.remoteViews?.setTextViewText(
                R.id.appWidgetDefaultTvRemainingTimeStr,
                "${service.remainingTimeStr}: "
            )

            // The time formatter was checked non-null in the guard above, so the assertion holds
            // here.
            service.remoteViews?.setTextViewText(
                R.id.appWidgetDefaultTvRemainingTime,
                service.timeFormatter!!.print(
                    getRemainingPeriod(currentPrayerTime, tomorrowPrayerTime, service.resultLocation!!.location!!.timeZone!!)
                )
            )

            // The stored pair was checked non-null in the guard and is not cleared in between, so
            // this shows the times block and hides the no-location message whenever views are
            // being built.
            if (service.resultLocationDailyPrayerTime != null) {
                service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultRlytTimes, View.VISIBLE)
                service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvNoLocation, View.GONE)

                // Prayer time texts
                service.remoteViews?.let {
                    // Sun through Isha are always taken from the current-day record. Fajr is
                    // written only inside the change branch below, so on a pass with no flagged
                    // change the Fajr views keep the layout's default text.
                    applyTimeZoneText(
                        location,
                        currentPrayerTime.sunTime!!,
                        dateFormatter,
                        it,
                        R.id.appWidgetDefaultTvSun
                    )
                }

                service.remoteViews?.let {
                    applyTimeZoneText(
                        location,
                        currentPrayerTime.dhuhrTime!!,
                        dateFormatter,
                        it,
                        R.id.appWidgetDefaultTvDhuhr
                    )
                }

                service.remoteViews?.let {
                    applyTimeZoneText(
                        location,
                        currentPrayerTime.asrTime!!,
                        dateFormatter,
                        it,
                        R.id.appWidgetDefaultTvAsr
                    )
                }

                service.remoteViews?.let {
                    applyTimeZoneText(
                        location,
                        currentPrayerTime.maghribTime!!,
                        dateFormatter,
                        it,
                        R.id.appWidgetDefaultTvMaghrib
                    )
                }

                service.remoteViews?.let {
                    applyTimeZoneText(
                        location,
                        currentPrayerTime.ishaTime!!,
                        dateFormatter,
                        it,
                        R.id.appWidgetDefaultTvIsha
                    )
                }

                // This block runs on every pass, as WidgetUpdateTask sets the flag before each
                // fresh layout; it is cleared at the end.
                if (service.prayerTimeChanged) {
                    // Runs only after a change was detected on this pass; it decides which day's
                    // Fajr to show and in which views.
                    n0.log.Logger.verbose("Prayer time has changed: " + service.currentPrayerTimeEnum!!.name)

                    when (service.currentPrayerTimeEnum!!) {
                        // After Isha the next Fajr belongs to tomorrow, so tomorrow's Fajr goes
                        // into both the regular and bold views. The bold pair is shown and the
                        // regular pair hidden. fromIsha is recorded on the service for the later
                        // NIGHT step.
                        PrayerTimeEnum.ISHA -> {
                            n0.log.Logger.verbose("currentPrayerTimeEnum == PrayerTimeEnum.ISHA")

                            service.fromIsha = true

                            service.remoteViews?.let { applyTimeZoneText(location, tomorrowPrayerTime.fajrTime!!, dateFormatter, it, R.id.appWidgetDefaultTvFajr) }
                            service.remoteViews?.let { applyTimeZoneText(location, tomorrowPrayerTime.fajrTime!!, dateFormatter, it, R.id.appWidgetDefaultTvFajrBold) }

                            service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajrBold, View.VISIBLE)
                            service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajrTitleBold, View.VISIBLE)
                            service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajr, View.GONE)
                            service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajrTitle, View.GONE)
                        }

                        // NIGHT writes the current-day Fajr into the regular view only. The bold
                        // and regular visibility is switched back in the coloring step below.
                        PrayerTimeEnum.NIGHT -> {
                            n0.log.Logger.verbose("currentPrayerTimeEnum == PrayerTimeEnum.NIGHT")

                            service.remoteViews?.let {
                                applyTimeZoneText(
                                    location,
                                    service.resultLocationDailyPrayerTime!!.currentDayPrayerTime!!.fajrTime!!,
                                    dateFormatter,
                                    it,
                                    R.id.appWidgetDefaultTvFajr
                                )
                            }

                            if (service.fromIsha) {
                                n0.log.Logger.verbose("currentPrayerTimeEnum == NIGHT (from ISHA)")

                                // Swapping tomorrow's record in as the current day makes later
                                // calls compute the current prayer and remaining time against the
                                // new day. The Fajr text written just above on this pass still
                                // comes from the record before the swap.
                                service.resultLocationDailyPrayerTime!!.currentDayPrayerTime = service.resultLocationDailyPrayerTime!!.tomorrowPrayerTime
                            }
                        }

                        else -> {
                            // For every other prayer the current-day Fajr goes into both the
                            // regular and bold views, and their visibility is left as it is.
                            service.remoteViews?.let {
                                applyTimeZoneText(
                                    location,
                                    service.resultLocationDailyPrayerTime!!.currentDayPrayerTime!!.fajrTime!!,
                                    dateFormatter,
                                    it,
                                    R.id.appWidgetDefaultTvFajr
                                )
                            }

                            service.remoteViews?.let {
                                applyTimeZoneText(
                                    location,
                                    service.resultLocationDailyPrayerTime!!.currentDayPrayerTime!!.fajrTime!!,
                                    dateFormatter,
                                    it,
                                    R.id.appWidgetDefaultTvFajrBold
                                )
                            }
                        }
                    }

                    // Clearing the flag limits the Fajr placement above to one run per detected
                    // change.
                    service.prayerTimeChanged = false
                }

                // Selection texts, chosen by the current prayer time
                when (service.currentPrayerTimeEnum!!) {
                    // Each branch paints the rows before the current prayer with the past color
                    // and the current row with the primary color, leaving later rows in the
                    // layout's colors. For example, ASR paints Fajr, Sun and Dhuhr as past and Asr
                    // as primary, while Maghrib and Isha are untouched.
                    PrayerTimeEnum.FAJR -> {
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvFajr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvFajrTitle)
                    }
                    PrayerTimeEnum.SUN -> {
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvSun)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvSunTitle)
                    }
                    PrayerTimeEnum.DHUHR -> {
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSun)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSunTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvDhuhr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvDhuhrTitle)
                    }
                    PrayerTimeEnum.ASR -> {
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSun)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSunTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvDhuhr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvDhuhrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvAsr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvAsrTitle)
                    }
                    PrayerTimeEnum.MAGHRIB -> {
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvFajrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSun)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSunTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvDhuhr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvDhuhrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvAsr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvAsrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvMaghrib)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvMaghribTitle)
                    }
                    // Fajr is not recolored here; in the ISHA change branch the regular Fajr views
                    // are hidden and the bold ones show tomorrow's Fajr instead.
                    PrayerTimeEnum.ISHA -> {
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSun)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvSunTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvDhuhr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvDhuhrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvAsr)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvAsrTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvMaghrib)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon, R.id.appWidgetDefaultTvMaghribTitle)

                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvIsha)
                        service.remoteViews?.applyTextColor(NVApp.getInstance(), R.color.colorPrimary, R.id.appWidgetDefaultTvIshaTitle)
                    }
                    // NIGHT resets every row to white and swaps the bold Fajr views back to
                    // the regular ones shown by the ISHA branch.
                    PrayerTimeEnum.NIGHT -> {
                        // Uses Color.WHITE directly instead of a color resource, so it bypasses
                        // the applyTextColor helper.
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvFajr, Color.WHITE)
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvFajrTitle, Color.WHITE)

                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvSun, Color.WHITE)
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvSunTitle, Color.WHITE)

                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvDhuhr, Color.WHITE)
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvDhuhrTitle, Color.WHITE)

                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvAsr, Color.WHITE)
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvAsrTitle, Color.WHITE)

                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvMaghrib, Color.WHITE)
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvMaghribTitle, Color.WHITE)

                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvIsha, Color.WHITE)
                        service.remoteViews?.setTextColor(R.id.appWidgetDefaultTvIshaTitle, Color.WHITE)

                        service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajr, View.VISIBLE)
                        service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajrTitle, View.VISIBLE)

                        service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajrBold, View.GONE)
                        service.remoteViews?.setViewVisibility(R.id.appWidgetDefaultTvFajrTitleBold, View.GONE)
                    }
                }
            }
        }

        // updateAppWidget replaces the widget's views with this RemoteViews; manager must be
        // non-null or the assertion throws.
        manager!!.updateAppWidget(widgetId, service.remoteViews)

        // Dropping the views makes the next call build a fresh RemoteViews from the layout, so no
        // text, color or visibility set on this pass carries into the next one.
        service.remoteViews = null
    }
}

// Shows the given time, converted to the location's time zone, in the view
private fun applyTimeZoneText(
    resultLocation: ResultLocation?,
    time: DateTime,
    formatter: DateTimeFormatter,
    remoteViews: RemoteViews,
    viewId: Int
) {
    // withZone keeps the same instant and changes only the zone used for printing. For example,
    // 12:00 UTC printed for a zone at UTC+3 shows 15:00. The location and its nested location are
    // asserted non-null.
    remoteViews.setTextViewText(
        viewId,
        formatter.print(time.withZone(DateTimeZone.forID(resultLocation!!.location!!.timeZone)))
    )
}

// Sets the text color of the view from a color resource
private fun RemoteViews.applyTextColor(context: Context, colorRes: Int, viewId: Int) {
    // RemoteViews.setTextColor takes a color value rather than a resource id, so
    // ContextCompat.getColor first resolves the resource to a color int through the given context.
    setTextColor(viewId, ContextCompat.getColor(context, colorRes))
}
