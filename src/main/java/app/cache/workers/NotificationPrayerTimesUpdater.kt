/*
 * Turns a two-entry list of daily prayer records into the collapsed notification shown through
 * holder.service, and keeps that service's prayer-tracking state in step. apply stores the records
 * as the service's daily prayer time and works out the current prayer. It then detects a change
 * against previousPrayer and fills a RemoteViews with the location, the remaining time, each
 * prayer's clock time and the row colours. All state lives on holder.service: the flags
 * shouldRecalculate, prayerTimeChanged and fromIsha, the cached layout and the formatters. The
 * order in which apply sets and clears these matters across calls. Each pass that reaches the
 * notification step ends by posting it and dropping the layout, so the next pass builds the layout
 * again.
 */
package app.cache.workers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import io.reactivex.functions.Function
import app.prayer.calc.getCurrentPrayer
import app.prayer.calc.getRemainingPeriod
import app.prayer.calc.getRemainingTimeText
import app.util.text.StringFormatUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService

/**
 * Builds today's and tomorrow's prayer times from the loaded list and, when all data is available,
 * refreshes the collapsed notification using remoteViews.
 */
class NotificationPrayerTimesUpdater internal constructor(val holder : LocationSaveCallback) : Function<Any?, Unit> {
    /**
     * Accepts any input but treats it as a list of PrayerTime, so a value of another type throws
     * ClassCastException at the cast. Anything thrown here, including from the many !! operators,
     * leaves apply as its Exception signature allows. Service fields already assigned before the
     * throw stay changed.
     */
    @Throws(Exception::class)
    override fun apply(prayerTimes: Any) {
        // The element type is not checked by the cast, so a null entry is only caught by the !! on
        // the next statements.
        val prayerTimeList = prayerTimes as List<PrayerTime?>
        // Only a list of exactly two entries goes on. A list of zero, one or three entries falls
        // to the log call at the end and leaves the notification and the service state as they
        // were.
        if (prayerTimeList.isNotEmpty() && prayerTimeList.size == 2) {
            // The first and second entries are handed to the constructor in list order, with the
            // location. resultLocation and its location must already be set, because these !! run
            // before the null checks of the notification step. The new record replaces whatever
            // dailyPrayerTime held, including a record whose today part was swapped in the NIGHT
            // branch.
            holder.service.dailyPrayerTime = ResultLocationDailyPrayerTime(holder.service.resultLocation!!.location!!, prayerTimeList[0]!!, prayerTimeList[1]!!)

            // Initializes the current and previous prayer once
            if (holder.service.shouldRecalculate) {
                // The first pass after shouldRecalculate is set also copies currentPrayer into
                // previousPrayer. Because of that, startup is not treated as a prayer change and the
                // Fajr relabelling block stays skipped.
                holder.service.currentPrayer = getCurrentPrayer(holder.service.dailyPrayerTime!!.currentDayPrayerTime!!, holder.service.dailyPrayerTime!!.location!!.timeZone!!)
                holder.service.previousPrayer = holder.service.currentPrayer
                // Cleared so that later passes skip this block and keep previousPrayer, which
                // change detection compares against. Code outside this method has to set it true
                // again to reseed.
                holder.service.shouldRecalculate = false
            }

            // When any of these is missing, dailyPrayerTime, and on a reseed pass the prayer
            // fields, are already updated, but nothing is drawn or posted for this pass.
            if (holder.service.resultLocation != null && holder.service.notificationManager != null && holder.service.notificationBuilder != null && holder.service.dailyPrayerTime != null) {
                // If layout does not created yet, creates new Collapsed Notification View layout
                if (holder.service.remoteViews == null) {
                    // The layout is set to null after each post, so this normally builds a fresh
                    // RemoteViews on every pass. Only values set in this pass appear, and anything
                    // left unset shows the layout's own defaults.
                    holder.service.remoteViews = RemoteViews(holder.service.packageName, R.layout.prayer_times_notification_collapsed)
                }

                // Recomputed on every pass from today's record and the location's zone, so the
                // highlight follows the clock even without a reseed. Example: previousPrayer DHUHR
                // with a result of ASR enters the change block below.
                holder.service.currentPrayer = getCurrentPrayer(holder.service.dailyPrayerTime!!.currentDayPrayerTime!!, holder.service.dailyPrayerTime!!.location!!.timeZone!!)
                // Enum constants are singletons, so the identity check is enough to detect a
                // change of prayer. A change sets prayerTimeChanged (as each pass of the service
                // does, for its fresh layout), and then re-binds the update service.
                if (holder.service.previousPrayer != null && holder.service.previousPrayer !== holder.service.currentPrayer) {
                    // Makes the Fajr rewrite further down run in this same pass.
                    holder.service.prayerTimeChanged = true
                    // Updating previousPrayer here makes the change fire once; the next pass with
                    // the same result finds the two equal and skips this block.
                    holder.service.previousPrayer = holder.service.currentPrayer
                    // BIND_AUTO_CREATE creates the service if it is not running, and
                    // BaseActivity.serviceConnection receives the connection callbacks.
                    holder.service.applicationContext.bindService(Intent(holder.service.applicationContext, UpdatePrayerTimesService::class.java), BaseActivity.serviceConnection, Context.BIND_AUTO_CREATE)
                }

                // Find remaining period and text
                DateTime.now(DateTimeZone.forID(holder.service.resultLocation!!.location!!.timeZone))
                // Period from now to the next prayer time, worked out from today's and tomorrow's
                // records in the location's zone, and stored on the service.
                holder.service.remainingPeriod = getRemainingPeriod(holder.service.dailyPrayerTime!!.currentDayPrayerTime!!, holder.service.dailyPrayerTime!!.tomorrowPrayerTime!!, holder.service.resultLocation!!.location!!.timeZone!!)
                // The label text is resolved with baseContext and then shown with ": " appended,
                // so a text T appears as "T: " before the period. The printed period comes from a
                // separate getRemainingPeriod call formatted by periodFormatter, which must be set
                // or its !! throws.
                holder.service.remainingTimeStr = getRemainingTimeText(holder.service.baseContext, holder.service.dailyPrayerTime!!.currentDayPrayerTime!!, holder.service.resultLocation!!.location!!.timeZone!!)

                // Updates location label in header panel
                holder.service.remoteViews?.setTextViewText(R.id.notifTvLocation, holder.service.resultLocation!!.location!!.district)

                // Updates remaining time label in header panel
                holder.service.remoteViews?.setTextViewText(R.id.notifTvRemainingTimeStr, StringBuilder().append(holder.service.remainingTimeStr).append(": ").toString())

                // Updates remaining time in header panel
                holder.service.remoteViews?.setTextViewText(R.id.notifTvRemainingTime, holder.service.periodFormatter!!.print(getRemainingPeriod(holder.service.dailyPrayerTime!!.currentDayPrayerTime!!, holder.service.dailyPrayerTime!!.tomorrowPrayerTime!!, holder.service.resultLocation!!.location!!.timeZone!!)))

                // Sun to Isha are written on every pass, but the Fajr fields are written only
                // inside the prayerTimeChanged block. On a pass without a change, the fresh
                // layout's Fajr fields therefore keep their defaults.
                if (holder.service.dailyPrayerTime != null) {
                    // Updates prayer time labels in body panel
                    holder.service.remoteViews?.let {
                        // Each call passes the location, one time from today's record, the shared
                        // timeFormatter, the layout and the target view. A null time makes its !!
                        // throw before anything is posted.
                        StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.currentDayPrayerTime!!.sunTime!!, holder.service.timeFormatter, it, R.id.notifTvSun)
                    }
                    holder.service.remoteViews?.let {
                        StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.currentDayPrayerTime!!.dhuhrTime!!, holder.service.timeFormatter, it, R.id.notifTvDhuhr)
                    }
                    holder.service.remoteViews?.let {
                        StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.currentDayPrayerTime!!.asrTime!!, holder.service.timeFormatter, it, R.id.notifTvAsr)
                    }
                    holder.service.remoteViews?.let {
                        StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.currentDayPrayerTime!!.maghribTime!!, holder.service.timeFormatter, it, R.id.notifTvMaghrib)
                    }
                    holder.service.remoteViews?.let {
                        // These five rows read currentDayPrayerTime, which after the NIGHT swap
                        // below points at the same record as tomorrowPrayerTime.
                        StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.currentDayPrayerTime!!.ishaTime!!, holder.service.timeFormatter, it, R.id.notifTvIsha)
                    }
                    // Refreshes the Fajr labels when the prayer time has changed
                    if (holder.service.prayerTimeChanged) {
                        // This block runs on every pass, as the service sets prayerTimeChanged
                        // before each fresh layout; it is cleared at its end.
                        n0.log.Logger.verbose(StringFormatUtils.builderOf("Prayer time has changed: ").append(holder.service.currentPrayer!!.name).toString())
                        // currentPrayer was assigned just above, so this !! fails only if
                        // getCurrentPrayer returned null.
                        val currentPrayerTimeEnum = holder.service.currentPrayer!!
                        // In the ISHA period the Fajr row is filled from tomorrowPrayerTime,
                        // written to both the plain and the bold field.
                        if (currentPrayerTimeEnum == PrayerTimeEnum.ISHA) {
                            n0.log.Logger.verbose("currentPrayerTimeEnum == PrayerTimeEnum.ISHA")
                            // Records that an ISHA change was seen, so that a later NIGHT change
                            // can move tomorrow's record into today.
                            holder.service.fromIsha = true
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.tomorrowPrayerTime!!.fajrTime!!, holder.service.timeFormatter, it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, holder.service.dailyPrayerTime!!.tomorrowPrayerTime!!.fajrTime!!, holder.service.timeFormatter, it, R.id.notifTvFajrBold)
                            }
                            // Shows the bold pair and hides the plain pair; GONE also frees their
                            // space in the layout. As the layout is rebuilt each pass, this swap
                            // holds for the notification posted in this pass, and the NIGHT colour
                            // case sets the opposite visibility.
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajrBold, View.VISIBLE)
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajrTitleBold, View.VISIBLE)
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajr, View.GONE)
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajrTitle, View.GONE)
                        } else if (currentPrayerTimeEnum == PrayerTimeEnum.NIGHT) {
                            // The NIGHT period writes only the plain Fajr field, taking the time
                            // from StringFormatUtils.fajrTimeOf on the whole daily record.
                            n0.log.Logger.verbose("currentPrayerTimeEnum == PrayerTimeEnum.NIGHT")
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, StringFormatUtils.fajrTimeOf(holder.service.dailyPrayerTime!!), holder.service.timeFormatter, it, R.id.notifTvFajr)
                            }
                            // Only a NIGHT pass that follows an ISHA pass, detected through
                            // fromIsha, moves tomorrow's data into today.
                            if (holder.service.fromIsha) {
                                // Runs on every NIGHT change while fromIsha stays true.
                                n0.log.Logger.verbose("currentPrayerTimeEnum == NIGHT (from ISHA)")
                                // After this assignment, currentDayPrayerTime and
                                // tomorrowPrayerTime refer to the same object, so later
                                // calculations in this service run on tomorrow's times.
                                // fromIsha is set only in the ISHA branch of this method, and
                                // nothing here clears it.
                                holder.service.dailyPrayerTime!!.currentDayPrayerTime = holder.service.dailyPrayerTime!!.tomorrowPrayerTime
                            }
                        } else {
                            // Every other period, including FAJR, SUN, DHUHR, ASR and MAGHRIB,
                            // fills both Fajr fields from fajrTimeOf without touching their
                            // visibility. Which of the two is visible is left to the layout.
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, StringFormatUtils.fajrTimeOf(holder.service.dailyPrayerTime!!), holder.service.timeFormatter, it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTimeZoneText(holder.service.resultLocation, StringFormatUtils.fajrTimeOf(holder.service.dailyPrayerTime!!), holder.service.timeFormatter, it, R.id.notifTvFajrBold)
                            }
                        }
                        // Within this method it is set true only on a detected change. Clearing it
                        // after the Fajr writes means a later pass redoes them only if the flag is
                        // set again.
                        holder.service.prayerTimeChanged = false
                    }
                    // Updates text colors of prayer time labels in body panel
                    when (holder.service.currentPrayer!!) {
                        // Colours follow the period. Rows already passed get
                        // clrPrayerTimePastIcon, the current row and its title get colorPrimary,
                        // and rows still ahead keep the layout's colour. FAJR has no earlier row,
                        // so only its own pair is highlighted.
                        PrayerTimeEnum.FAJR -> {
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvFajrTitle)
                            }
                        }
                        // SUN dims the Fajr pair and highlights the Sun pair.
                        PrayerTimeEnum.SUN -> {
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvSun)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvSunTitle)
                            }
                        }
                        // DHUHR dims Fajr and Sun and highlights Dhuhr, leaving Asr, Maghrib and
                        // Isha untouched.
                        PrayerTimeEnum.DHUHR -> {
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSun)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSunTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvDhuhr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvDhuhrTitle)
                            }
                        }
                        // Example: in ASR, Fajr, Sun and Dhuhr are dimmed, Asr is highlighted, and
                        // Maghrib and Isha keep their default colour.
                        PrayerTimeEnum.ASR -> {
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSun)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSunTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvDhuhr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvDhuhrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvAsr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvAsrTitle)
                            }
                        }
                        // MAGHRIB dims the four pairs before it and highlights its own.
                        PrayerTimeEnum.MAGHRIB -> {
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvFajrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSun)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSunTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvDhuhr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvDhuhrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvAsr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvAsrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvMaghrib)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvMaghribTitle)
                            }
                        }
                        // ISHA dims Sun through Maghrib and highlights Isha, but does not colour
                        // the Fajr row, which the change block may have filled with tomorrow's
                        // Fajr.
                        PrayerTimeEnum.ISHA -> {
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSun)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvSunTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvDhuhr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvDhuhrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvAsr)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvAsrTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvMaghrib)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.clrPrayerTimePastIcon,
                                        it, R.id.notifTvMaghribTitle)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvIsha)
                            }
                            holder.service.remoteViews?.let {
                                StringFormatUtils.applyTextColor(NVApp.getInstance(), R.color.colorPrimary,
                                        it, R.id.notifTvIshaTitle)
                            }
                        }
                        // NIGHT sets every row and title to white through setTextColor directly,
                        // rather than through a colour resource, and leaves nothing highlighted.
                        PrayerTimeEnum.NIGHT -> {
                            holder.service.remoteViews?.setTextColor(R.id.notifTvFajr, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvFajrTitle, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvSun, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvSunTitle, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvDhuhr, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvDhuhrTitle, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvAsr, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvAsrTitle, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvMaghrib, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvMaghribTitle, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvIsha, Color.WHITE)
                            holder.service.remoteViews?.setTextColor(R.id.notifTvIshaTitle, Color.WHITE)
                            // Restores the plain Fajr pair and hides the bold one, the reverse of
                            // the ISHA swap, so the plain field written in the NIGHT change block
                            // is the one shown.
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajr, View.VISIBLE)
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajrTitle, View.VISIBLE)
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajrBold, View.GONE)
                            holder.service.remoteViews?.setViewVisibility(R.id.notifTvFajrTitleBold, View.GONE)
                        }
                        else -> {
                        }
                    }
                }
                // Attaching the filled layout before build means the posted notification carries
                // only the state set in this pass.
                holder.service.notificationBuilder!!.setContent(holder.service.remoteViews)
                // notify with the same id replaces the notification already shown under that id
                // instead of adding another. The call is skipped if notificationManager is null.
                holder.service.notificationManager?.notify(4231, holder.service.notificationBuilder!!.build())
                // Clearing the layout after posting stops one pass's values from carrying into the
                // next.
                holder.service.remoteViews = null
            }
        } else {
            // Reached only when the list does not hold exactly two entries; no service field is
            // changed on this path.
            n0.log.Logger.debug("Cannot to get current and tomorrow prayer times from DB.")
        }
    }
}
