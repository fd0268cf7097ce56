/*
 * A bottom sheet that lists a month of prayer times for one location. newInstance packs the
 * location id, district, hijri flag and zone into the arguments, and onCreate reads them back.
 * After the view exists, a 500 ms timer hands off to MonthlySheetHolder, which queries
 * prayer_times by location id so MonthlyPrayerTimesConsumer can fill the list. Views come through
 * a per-sheet id cache, and onDestroyView disposes the query subscriptions and clears that cache.
 */
package app.prayertimes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.PrayerTimesQuery
import androidx.room.RoomSQLiteQuery
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import ui.adapter.MonthlyPrayerAdapter
import java.util.HashMap
import java.util.concurrent.TimeUnit

class MonthlyPrayerTimesSheet : BottomSheetDialogFragment() {
    var district: String? = null
    var hijri: Boolean = false
    /** The place's zone id: the month is printed in it. */
    var timeZone: String? = null
    var locationId: Int = 0
    lateinit var prayerTimes: List<PrayerTime>
    lateinit var monthlyAdapter: MonthlyPrayerAdapter
    /**
     * Filled lazily by findCachedView; an id whose lookup gave null is searched again on the next
     * call.
     */
    var viewCache: HashMap<Int, View?>? = null
    val locationIdKey = "location_id"
    val districtKey = "district"
    val isHijriKey = "isHijri"
    /**
     * A CompositeDisposable that is already disposed disposes anything added later at once.
     */
    var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme gives the bottom sheet its look.
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragmentStyle)
        // Without arguments the fields keep their defaults: location 0, no district, hijri off, no
        // zone.
        val arguments: Bundle = this.arguments ?: return
        this.locationId = arguments.getInt(this.locationIdKey)
        this.district = arguments.getString(districtKey)
        this.hijri = arguments.getBoolean(isHijriKey)
        this.timeZone = arguments.getString("time_zone")
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bottomsheet_monthly_prayer_times,
            container, false)!!
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Disposing cancels a still-running prayer-times query so its consumer does not reach
        // views that are gone.
        if (!this.disposables.isDisposed) {
            this.disposables.dispose()
        }
        if (this.viewCache != null) {
            this.viewCache!!.clear()
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvLocation = findCachedView(R.id.bsMonthlyTvLocation) as AppCompatTextView
        tvLocation.text = this.district
        // After 500 ms the tick reaches MonthlySheetHolder on the main thread; an error there is
        // logged by ErrorLogger, then absorbed by the empty error handler.
        Observable.timer(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(MonthlySheetHolder(this))
            .doOnError(ErrorLogger)
            .subscribe({}, {})
    }

    /**
     * Searches the sheet's root only on a cache miss; while the sheet has no view it returns null
     * and caches nothing.
     */
    fun findCachedView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap()
        }
        var cachedView: View? = this.viewCache!!.get(id)
        if (cachedView == null) {
            val root = this.view
            if (root == null) {
                return null
            }
            cachedView = root.findViewById(id)
            this.viewCache!!.put(id, cachedView)
        }
        return cachedView
    }

    /**
     * Shared error sink for the timer chain and the database query.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            n0.log.Logger.logThrowable(throwable)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(id: Int, district: String, hijri: Boolean, timeZone: String? = null): MonthlyPrayerTimesSheet {
            val sheet = MonthlyPrayerTimesSheet()
            val args = Bundle()
            args.putInt(sheet.locationIdKey, id)
            args.putString(sheet.districtKey, district)
            args.putBoolean(sheet.isHijriKey, hijri)
            args.putString("time_zone", timeZone)
            sheet.arguments = args
            return sheet
        }
    }

    // Loads the stored prayer times once the delay has passed and keeps the subscription in the sheet's disposables.
    class MonthlySheetHolder(val sheet: MonthlyPrayerTimesSheet) : Function<Long, Any> {
        /**
         * Binds the location id into a one-slot query and runs it on the IO scheduler. doOnEvent
         * hands the result to MonthlyPrayerTimesConsumer on the main thread. The return value is
         * the Boolean from disposables.add, which is false once the sheet's disposables are
         * disposed.
         */
        override fun apply(tick: Long): Any {
            val disposables = sheet.disposables
            val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE lid = ?", 1)
            query.bindLong(1, sheet.locationId.toLong())
            return disposables.add(Maybe.fromCallable(PrayerTimesQuery(prayerTimeDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent(MonthlyPrayerTimesConsumer(this))
                .subscribe({}, ErrorLogger))
        }
    }

}
