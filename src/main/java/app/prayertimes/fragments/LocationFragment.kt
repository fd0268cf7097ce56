/*
 * Builds one pager page for a stored location. onCreate reads the location and its zone from the
 * arguments. onViewCreated shows the six times and the week from the database, starts the settings
 * read that leads to the day's verse, and sends the weather request. Views are found through
 * findCachedView; its cache and the disposables belong to one view and are cleared in
 * onDestroyView. updateLocation can swap the location in later and redraws only while a view
 * exists.
 */
package app.prayertimes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.PrayerTimesQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.prayer.calc.getCurrentPrayer
import app.showcase.SpinnerView
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import n0.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import ui.adapter.WeeklyPrayerAdapter
import java.util.Locale

/**
 * One page of the main screen's pager: the six times of one location in its own zone, the current
 * prayer's row highlighted, the coming week, the day's verse, hadith and prayer, and the weather.
 * The location comes in the arguments under resultLocationKey.
 */
class LocationFragment : Fragment() {

    /**
     * Arguments key that onCreate reads and updateLocation writes again.
     */
    val resultLocationKey = "resultLocationKey"
    lateinit var resultLocation: ResultLocationDailyPrayerTime
    /**
     * Replaced in onCreate by the location's own zone, so every time is printed in that zone and
     * not in the device's.
     */
    var timeZone: DateTimeZone = DateTimeZone.getDefault()
    val timeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm")
    /**
     * Keyed by view id, so each id is searched once per view. It must be cleared with the view,
     * because its entries point into that layout.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Holds the database reads. It is cleared, not disposed, so it takes new subscriptions when
     * the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Row containers in prayer order. highlightPrayerTime compares a row's position here with
     * PrayerTimeEnum's ordinal, so this order must follow the enum's first six constants.
     */
    private val rowIds = intArrayOf(R.id.clytFajr, R.id.clytSun, R.id.clytDhuhr, R.id.clytAsr, R.id.clytMaghrib, R.id.clytIsha)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when there are no arguments, and a missing key gives null, which
        // fails the non-null cast.
        resultLocation = requireArguments().getSerializable(resultLocationKey) as ResultLocationDailyPrayerTime
        // forID throws for an unknown zone id. A null id gives Joda's default zone.
        timeZone = DateTimeZone.forID(resultLocation.location.timeZone)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The page sits in the outline container JazzyViewPager fades while paging.
        val page = SpinnerView(requireContext())
        page.setOutlineAlpha(0f)
        // The layout takes its layout params from the page but is not attached on inflating. It is
        // added here explicitly.
        page.addView(inflater.inflate(R.layout.fragment_location, page, false))
        return page
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.frgLocRvWeekly) as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
        // Needs the view, because showLocation fills views through findCachedView.
        showLocation()

        // Settings first: DailyVerseLoader hands them to the activity, then loads the day's verse.
        val settingsQuery = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
        // The Room query runs on the io scheduler. doOnEvent hands the settings or the error to
        // DailyVerseLoader on the main thread; both are null when no row exists. Errors are only
        // logged.
        disposables.add(Maybe.fromCallable(SettingsQueryCallable(NVDatabase.getInstance().userSettingsDao(), settingsQuery))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent(DailyVerseLoader<UserSettings?, Throwable?>(this))
            .subscribe({}, { Logger.logThrowable(it) }))

        val location = resultLocation.location
        // A system property can replace the base address. The coordinates, metric units and the
        // app's language go in the query.
        val weatherUrl = System.getProperty("nv.weather.url", "https://api.openweathermap.org/data/2.5/") +
                "weather?lat=${location.latitude}&lon=${location.longitude}&units=metric&lang=" +
                BaseActivity.currentLanguage.name.lowercase(Locale.ROOT)
        // The call runs on the client's own threads, and WeatherCallback gets the reply.
        httpClient.newCall(Request.Builder().url(weatherUrl).build()).enqueue(WeatherCallback(this))
    }

    override fun onDestroyView() {
        // Drops pending database results, so their callbacks never touch the old view.
        disposables.clear()
        // The cached views belong to the destroyed layout, so a new view must be searched anew.
        viewCache.clear()
        super.onDestroyView()
    }

    /**
     * Looks a view of the page up once; null before the view exists or after it is gone.
     */
    fun findCachedView(id: Int): View? {
        val root = view ?: return null
        // getOrPut treats a stored null as absent, so an id that is not in the layout is searched
        // again on every call.
        return viewCache.getOrPut(id) { root.findViewById(id) }
    }

    fun updateLocation(location: ResultLocationDailyPrayerTime) {
        resultLocation = location
        // The new location is written back to the arguments, so a recreated fragment reads it in
        // onCreate.
        arguments?.putSerializable(resultLocationKey, location)
        timeZone = DateTimeZone.forID(location.location.timeZone)
        // Without a view only the fields change, and onViewCreated shows them later.
        if (view != null) showLocation()
    }

    /**
     * Marks the row of the current prayer; the night after Isha still counts as Isha.
     */
    fun highlightPrayerTime(prayerTime: PrayerTimeEnum) {
        // Any ordinal outside 0 to 5 selects no row.
        val current = if (prayerTime == PrayerTimeEnum.NIGHT) PrayerTimeEnum.ISHA.ordinal else prayerTime.ordinal
        for ((index, id) in rowIds.withIndex()) {
            // A row missing from the layout is skipped.
            val row = findCachedView(id) ?: continue
            row.isSelected = index == current
            // Resource 0 removes the background, so only the current row keeps the active
            // drawable.
            row.setBackgroundResource(if (index == current) R.drawable.bg_prayer_time_active else 0)
        }
    }

    private fun showLocation() {
        val prayerTime = resultLocation.currentDayPrayerTime
        val times = listOf(prayerTime.fajrTime, prayerTime.sunTime, prayerTime.dhuhrTime,
            prayerTime.asrTime, prayerTime.maghribTime, prayerTime.ishaTime)
        val textIds = intArrayOf(R.id.tvFajr, R.id.tvSun, R.id.tvDhuhr, R.id.tvAsr, R.id.tvMaghrib, R.id.tvIsha)
        // A null time sets null text, so its field is blank. Example: 03:12 UTC in a UTC+3 zone
        // prints "06:12".
        for ((index, id) in textIds.withIndex()) {
            (findCachedView(id) as AppCompatTextView).text = times[index]?.let { timeFormatter.print(it.withZone(timeZone)) }
        }
        // The zone id must not be null here, or !! throws.
        highlightPrayerTime(getCurrentPrayer(prayerTime, resultLocation.location.timeZone!!))

        // The coming week of the same location, from today on.
        val weekQuery = RoomSQLiteQuery.acquire(
            "SELECT * FROM prayer_times WHERE lid = ? AND gregorian_date >= ? ORDER BY gregorian_date LIMIT 7", 2)
        // The location id and the date must be non-null. Ordered by date with LIMIT 7, the query
        // returns today and the next six stored days, or fewer if fewer are stored.
        weekQuery.bindLong(1, resultLocation.location.id!!)
        weekQuery.bindLong(2, prayerTime.gregorianDate!!.millis)
        // The result arrives on the main thread. If the view is gone by then, the nullable cast
        // makes the assignment do nothing.
        disposables.add(Maybe.fromCallable(PrayerTimesQuery(NVDatabase.getInstance().prayerTimeDao(), weekQuery))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ week ->
                (findCachedView(R.id.frgLocRvWeekly) as RecyclerView?)?.adapter = WeeklyPrayerAdapter(week, timeZone)
            }, { Logger.logThrowable(it) }))
    }

    companion object {
        /**
         * One client serves every page. It is built on the first weather request.
         */
        private val httpClient by lazy { OkHttpClient() }
    }
}
