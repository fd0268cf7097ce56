/*
 * Lets the user search for a location by name and pick one from a list. Each text change goes to
 * SearchTextWatcher, which drops the pending work, queries the search service and capitalizes the
 * returned names in SearchResultMapper. It then fills the shared searchAdapter and moves exact
 * matches to the top. Tapping an item calls onSearchLocationSelected. When the activity was
 * started with the edit extra, the chosen place goes back to the caller as a ResultLocation;
 * otherwise it is looked up in the local database. The inherited disposables collection is shared
 * by every search, the database lookup and loadMonthlyTimes, so clearing it cancels all of them
 * together.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AlertDialog

import app.network.api.LocationSearchService
import app.locations.edit.SearchLocationAdapter
import app.location.callbacks.HideLoadingAction
import app.location.callbacks.ListLocationResponseHandler
import app.location.callbacks.ListLocationResultHandler
import app.location.callbacks.ListLocationErrorHandler
import app.location.callbacks.ShowLoadingConsumer
import app.image.request.ApiClientFactory

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.SearchLocation
import tr.gov.elbedor.namazvaktim.models.responses.SearchLocationsResponse
import tr.gov.elbedor.namazvaktim.utils.capitalizeWords
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

class LocationFromListActivity : BaseActivity() {
    /**
     * Holds the latest non-empty search response list, set by SearchResultConsumer.
     */
    var searchResults: List<SearchLocation>? = null
    /**
     * Created with this activity at construction; the watcher's consumers clear and refill its
     * locations and keywords lists in place.
     */
    var searchAdapter = SearchLocationAdapter(this)

    /**
     * Pairs a slide-out-to-the-right exit with the slide-in-from-the-right entry played in
     * onStart.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /** A view of this screen by id; null when the layout has none. */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK removes every activity in the task, so MainActivity
     * becomes the only one; the boolean extra tells it the return comes from adding a location.
     */
    fun returnToMainActivity() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("is_from_add_location", true)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Picks the name set by language ordinal: 1 uses the EN fields, while 0 and any other ordinal
     * use the TR fields. The search item's city name becomes district and its state name becomes
     * city.
     */
    private fun onSearchLocationSelected(searchLocation: SearchLocation) {
        when (BaseActivity.currentLanguage.ordinal) {
            0 -> {
                district = searchLocation.cityNameTR
                city = searchLocation.stateNameTR
                country = searchLocation.countryNameTR
            }
            1 -> {
                district = searchLocation.cityNameEN
                city = searchLocation.stateNameEN
                country = searchLocation.countryNameEN
            }
            else -> {
                district = searchLocation.cityNameTR
                city = searchLocation.stateNameTR
                country = searchLocation.countryNameTR
            }
        }

        // In edit mode, nothing is fetched: the caller gets the names and coordinates with an
        // empty prayer-time list, and this screen closes.
        if (intent.getBooleanExtra("is_from_add_location_edit", false)) {
            val result = ResultLocation()
            result.location = MyLocation()
            result.prayerTimes = ArrayList()
            result.location?.let {
                it.country = country
                it.city = city
                it.district = district
                it.latitude = searchLocation.latitude
                it.longitude = searchLocation.longitude
            }

            val returnIntent = Intent()
            returnIntent.putExtra("result_location", result)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            // The !! requires both chosen names to be non-null. The lookup runs on the io
            // scheduler, and its single event goes to ListLocationResultHandler on the main
            // thread.
            val location =
                NVDatabase.getInstance().locationDao().withLocation(district!!, city!!)
            // Stored in disposables, so a keystroke typed before the lookup finishes cancels it
            // through SearchTextWatcher's clear().
            disposables.add(
                location.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doOnEvent(ListLocationResultHandler(this, searchLocation))
                    .subscribe()
            )
        }
    }

    /**
     * Sets up the search field, the list's keyboard hiding and the item click routing; the views
     * must exist after setContentView, or findViewById returns null and the calls throw.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_from_list)
        val etSearch = findViewById<AppCompatEditText>(R.id.locationFromListEtSearch)
        etSearch.addTextChangedListener(SearchTextWatcher(this))
        // The keyboard search key only hides the keyboard and returns true to consume the action,
        // because searching already happens on every text change; other actions return false so
        // default handling applies.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    if (currentFocus != null) {
                        val focused = currentFocus
                        if (focused?.isFocused == true && getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                            val mgr: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            mgr.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                        }
                    }
                    true
                }
                else -> false
            }
        }
        val rvList = findViewById<RecyclerView>(R.id.locationFromListRvList)
        rvList.adapter = searchAdapter
        // Hides the keyboard on the first touch of a gesture, then hands the event to the list's
        // own onTouchEvent so scrolling and clicks still work.
        rvList.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) if (currentFocus != null) {
                val focused = currentFocus
                if (focused?.isFocused == true && getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                    val mgr: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    mgr.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }
            }
            v?.onTouchEvent(event) ?: true
        }
        searchAdapter.onItemClickListener = ::onSearchLocationSelected
    }

    /**
     * Clears first so every pending request is disposed, then disposes the container itself unless
     * that already happened.
     */
    override fun onDestroy() {
        disposables.clear()
        if (!disposables.isDisposed) disposables.dispose()
        super.onDestroy()
    }

    /**
     * Only the close button is handled: it hides the keyboard before finishing, and any other view
     * id is ignored.
     */
    fun onLocationFromListClick(view: View) {
        when(view.id) {
            R.id.locationFromListImgCloseBtn -> {
                if (currentFocus != null) {
                    val focused = currentFocus
                    if (focused?.isFocused == true && getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                        val mgr: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        mgr.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    }
                }
                finish()
            }
        }
    }

    /**
     * Hides the keyboard before the screen loses the foreground.
     */
    override fun onPause() {
        if (currentFocus != null) {
            val focused = currentFocus
            if (focused?.isFocused == true && getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                val mgr: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the scroll position saved under "listState" in onSaveInstanceState; nothing
        // happens if the list has no layout manager.
        findViewById<RecyclerView>(R.id.locationFromListRvList).layoutManager?.onRestoreInstanceState(savedInstanceState.getParcelable("listState"))
    }

    /**
     * Focuses the search field on every resume and then forces the keyboard open through
     * toggleSoftInput, but only when a focused view exists.
     */
    override fun onResume() {
        super.onResume()
        findViewById<AppCompatEditText>(R.id.locationFromListEtSearch).requestFocus()
        if (currentFocus != null) {
            val focused = currentFocus
            if (focused?.isFocused == true && getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                val mgr: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the layout manager's scroll state under the key onRestoreInstanceState reads; a
        // missing layout manager stores null.
        outState.putParcelable("listState", findViewById<RecyclerView>(R.id.locationFromListRvList).layoutManager?.onSaveInstanceState())
    }

    /**
     * Runs on every start, including a return from the background, so the slide-in animation plays
     * each time.
     */
    override fun onStart() {
        super.onStart()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    var dialog: AlertDialog? = null
    var secondaryDialog: AlertDialog? = null
    /**
     * district, city and country hold the names in the current language, chosen in
     * onSearchLocationSelected.
     */
    var district: String? = null
    var city: String? = null
    var country: String? = null
    var listState: Parcelable? = null

    companion object {
        const val NO_FLAGS = 0

        /**
         * Writes locationId into every prayer time's lid and returns the same list. toInt() keeps
         * only the low 32 bits, so 4294967297L becomes 1. Throws if prayerTimes is null.
         */
        @JvmStatic
        fun withLocationId(activity: LocationFromListActivity, location: ResultLocation, locationId: Long): List<PrayerTime> {
            location.prayerTimes?.let {
                for (time in it) time.lid = locationId.toInt()
            }
            return location.prayerTimes!!
        }

        @JvmStatic
        fun loadMonthlyTimes(activity: LocationFromListActivity, location: ResultLocation?, searchLocation: SearchLocation) {
            activity.locationApiService.getPrayerTimes("NamazVakti/Aylik", searchLocation.cityID, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ShowLoadingConsumer(activity))
                .doFinally(HideLoadingAction(activity))
                .subscribe(
                    ListLocationResponseHandler(
                        activity,
                        searchLocation,
                        location
                    ), ListLocationErrorHandler(activity),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
                .let { activity.disposables.add(it) }
        }
    }

    /**
     * Built once, on the first search, through the factory object below.
     */
    val searchLocationsApiService: LocationSearchService by lazy(SearchApiServiceFactory)

    private object SearchApiServiceFactory : () -> LocationSearchService {
        override fun invoke(): LocationSearchService = ApiClientFactory.createService(LocationSearchService::class.java)
    }

    /**
     * Casts the response to SearchLocationsResponse, so any other type throws, and that error
     * reaches SearchErrorConsumer. Names are capitalized in place and the same object is returned.
     * Unsuccessful or empty responses pass through unchanged.
     */
    private object SearchResultMapper : io.reactivex.functions.Function<Any, Any> {
        override fun apply(response: Any): Any {
            val res = response as SearchLocationsResponse
            if (res.isSuccessful && res.resultSearchLocations != null) {
                val resultSearchLocations = res.resultSearchLocations
                if (resultSearchLocations != null && resultSearchLocations.searchLocations != null) {
                    val searchLocations = resultSearchLocations.searchLocations
                    for (location in searchLocations!!) {
                        location.stateNameTR = location.stateNameTR.capitalizeWords()
                        location.stateNameEN = location.stateNameEN.capitalizeWords()
                        location.cityNameTR = location.cityNameTR.capitalizeWords()
                        location.cityNameEN = location.cityNameEN.capitalizeWords()
                    }
                }
            }
            return res
        }
    }

    /**
     * Starts one search per text change; all of its callbacks reach the activity through this
     * watcher's activity field.
     */
    class SearchTextWatcher(val activity: LocationFromListActivity) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // Clearing first disposes the previous request, so only the newest text can fill the
            // list. If "an" is typed and then "ank" before the first reply arrives, the "an"
            // request is disposed and its results never show.
            activity.disposables.clear()
            // Assumes a non-null editable, because !! throws otherwise. Text made only of spaces
            // still has length above 0 and is searched.
            if (editable!!.length > 0) {
                val search =
                    activity.searchLocationsApiService.searchByName(editable.toString())
                val onIo = search.subscribeOn(Schedulers.io())
                val onMain = onIo.observeOn(AndroidSchedulers.mainThread())
                // The loading callbacks wrap the network call, so the spinner shows at subscribe
                // and hides when the stream ends. The mapper runs after doFinally on the main
                // thread, before the result consumer.
                val withLoadingStart = onMain.doOnSubscribe(LoadingStart(this))
                val withLoadingFinish = withLoadingStart.doFinally(LoadingFinish(this))
                val capitalized = withLoadingFinish.map(SearchResultMapper)
                val searchDisposable =
                    capitalized.subscribe(SearchResultConsumer(editable, this), SearchErrorConsumer(this), Functions.EMPTY_ACTION, Functions.emptyConsumer())
                activity.disposables.add(searchDisposable)
            } else {
                // clear results.
                activity.disposables.clear()
                // Empty text empties both adapter lists and hides the spinner with GONE and the
                // error text with GONE, so the screen shows nothing.
                activity.searchAdapter.locations.clear()
                activity.searchAdapter.keywords?.clear()
                activity.searchAdapter.notifyDataSetChanged()
                activity.findViewById<ProgressBar>(R.id.locationFromListPbLoading).visibility = View.GONE
                activity.findViewById<AppCompatTextView>(R.id.locationFromListTvErrorMessage).visibility = View.GONE
            }
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        /**
         * Fills the list from a successful response. A null response, an unsuccessful one or a
         * missing result object changes nothing on screen.
         */
        class SearchResultConsumer(val text: Editable, val watcher: SearchTextWatcher) : Consumer<Any> {
            override fun accept(response: Any?) {
                val res = response as SearchLocationsResponse?
                if (res != null && res.isSuccessful) {
                    if (res.resultSearchLocations != null) {
                        // ok have some results. load into recyclerview.
                        val locations = res.resultSearchLocations?.searchLocations
                        if (!locations.isNullOrEmpty()) {
                            watcher.activity.searchResults = locations
                            val keywords = ArrayList<String>()
                            // Splitting on single spaces leaves empty pieces for repeated or edge
                            // spaces, and these are dropped: "  new  york " gives [new, york].
                            for (item in text.split(" ")) if (item.isNotEmpty()) keywords.add(item)
                            watcher.activity.searchAdapter.keywords = keywords
                            watcher.activity.searchAdapter.locations.clear()
                            watcher.activity.searchAdapter.locations.addAll(locations)
                            // Iterates the response list, not the adapter list, so the
                            // removeAt/add calls below do not disturb the loop. Each match is
                            // moved to index 0 in turn, so the last match ends up first: with [A,
                            // B, C] where B and C match, the result is [C, B, A].
                            // Text of spaces alone gives no keyword, so nothing is moved.
                            if (keywords.isNotEmpty())
                            for (location in locations) {
                                // move locations whose city and state both match the first keyword to the top
                                if ((location.cityNameTR.equals(watcher.activity.searchAdapter.keywords?.get(0), true)
                                            || location.cityNameEN.equals(watcher.activity.searchAdapter.keywords?.get(0), true))
                                    && (location.stateNameTR.equals(watcher.activity.searchAdapter.keywords?.get(0), true)
                                            || location.stateNameEN.equals(watcher.activity.searchAdapter.keywords?.get(0), true))) {
                                    watcher.activity.searchAdapter.locations.removeAt(watcher.activity.searchAdapter.locations.indexOf(location))
                                    watcher.activity.searchAdapter.locations.add(0, location)
                                }
                            }
                            watcher.activity.searchAdapter.notifyDataSetChanged()
                            // Scrolls to the top so the entries just moved to the front are
                            // visible.
                            watcher.activity.findViewById<RecyclerView>(R.id.locationFromListRvList).scrollToPosition(0)
                            watcher.activity.findViewById<RecyclerView>(R.id.locationFromListRvList).scheduleLayoutAnimation()
                        } else {
                            // just clear lists.
                            watcher.activity.searchAdapter.locations.clear()
                            watcher.activity.searchAdapter.keywords?.clear()
                            watcher.activity.searchAdapter.notifyDataSetChanged()
                            // show error message.
                            val tvErrorMessage = watcher.activity.findViewById<AppCompatTextView>(R.id.locationFromListTvErrorMessage)
                            tvErrorMessage.text = watcher.activity.getString(R.string.search_result_not_found)
                            tvErrorMessage.visibility = View.VISIBLE
                            // An empty result shows the not-found text and hides the list;
                            // LoadingStart makes the list visible again on the next search.
                            watcher.activity.findViewById<RecyclerView>(R.id.locationFromListRvList).visibility = View.GONE
                        }
                    }
                }
            }
        }

        /**
         * Handles network errors and mapper cast failures alike: it shows a generic error and
         * hides the list. The spinner is hidden by LoadingFinish, which runs after this.
         */
        class SearchErrorConsumer(val watcher: SearchTextWatcher) : Consumer<Any> {
            override fun accept(error: Any?) {
                val tvErrorMessage = watcher.activity.findViewById<AppCompatTextView>(R.id.locationFromListTvErrorMessage)
                tvErrorMessage.text = watcher.activity.getString(R.string.an_error_occured)
                tvErrorMessage.visibility = View.VISIBLE
                watcher.activity.findViewById<RecyclerView>(R.id.locationFromListRvList).visibility = View.GONE
            }

        }

        /**
         * Runs on each subscribe: it shows the spinner and the list and hides any earlier error
         * text, so a new search starts from a clean screen.
         */
        class LoadingStart(val watcher: SearchTextWatcher) : Consumer<Any> {
            override fun accept(disposable: Any?) {
                watcher.activity.findViewById<ProgressBar>(R.id.locationFromListPbLoading).visibility = View.VISIBLE
                watcher.activity.findViewById<AppCompatTextView>(R.id.locationFromListTvErrorMessage).visibility = View.GONE
                watcher.activity.findViewById<RecyclerView>(R.id.locationFromListRvList).visibility = View.VISIBLE
            }

        }

        /**
         * Uses INVISIBLE, so the spinner keeps its layout space, unlike the GONE used when the
         * text is emptied. This also runs when a search is disposed by the next keystroke.
         */
        class LoadingFinish(val watcher: SearchTextWatcher) : io.reactivex.functions.Action {
            override fun run() {
                watcher.activity.findViewById<ProgressBar>(R.id.locationFromListPbLoading).visibility = View.INVISIBLE
            }

        }
    }

}
