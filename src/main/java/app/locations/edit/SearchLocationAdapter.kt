/*
 * Shows location search results as "city / state / country" lines in the current language. The
 * state is dropped when it equals the country, and every keyword is set in bold. The caller fills
 * locations and keywords and then notifies the adapter. keywords must be set before any row binds.
 * Tapping a row passes its SearchLocation to onItemClickListener, and pressing a row first hides
 * the soft keyboard.
 */
package app.locations.edit

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.SearchLocation
import java.util.Locale

class SearchLocationAdapter(val activity: Activity) : RecyclerView.Adapter<SearchLocationAdapter.SearchViewHolder>() {
    /**
     * When this is null, taps on results do nothing.
     */
    var onItemClickListener: ((SearchLocation) -> Unit)? = null
    var locations: MutableList<SearchLocation> = ArrayList()
    /**
     * Must be non-null by the time rows bind, because onBindViewHolder asserts it with !!.
     */
    var keywords: ArrayList<String>? = null

    override fun getItemCount(): Int = locations.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val location = locations[position]
        val keywords = this.keywords!!

        val state: String?
        val city: String?
        val country: String?

        if (BaseActivity.currentLanguage == LanguageEnum.TR) {
            state = location.stateNameTR
            city = location.cityNameTR
            country = location.countryNameTR
        } else if (BaseActivity.currentLanguage == LanguageEnum.EN) {
            state = location.stateNameEN
            city = location.cityNameEN
            country = location.countryNameEN
        } else {
            // Any language other than TR or EN falls back to the Turkish names.
            state = location.stateNameTR
            city = location.cityNameTR
            country = location.countryNameTR
        }

        // A null state, city or country throws here. For example, city "Çankaya", state "Ankara"
        // and country "Türkiye" give "Çankaya / Ankara / Türkiye". If the state and the country
        // were both "X", the result would be "Çankaya / X".
        var result = if (state!! == country!!) {
            String.format("%s / %s", city!!, country)
        } else {
            String.format("%s / %s / %s", city!!, state, country)
        }

        val resultText = holder.resultText
        if (resultText != null) {
            // Bold every occurrence of each keyword, matched case-insensitively
            val resultLowerCase = result.toLowerCase(Locale("tr", "TR"))
            val builder = SpannableStringBuilder(result)
            var keywordLength: Int
            var lastIndex: Int
            var index: Int
            // Each search resumes just after the previous match, so overlapping matches are not
            // counted. Example: keyword "ara" in "ankara / türkiye" is found at 3, characters 3 to
            // 6 are bolded, and the next search from 6 returns -1.
            for (keyword in keywords) {
                keywordLength = keyword.length
                lastIndex = 0
                keyword.toLowerCase(Locale("tr", "TR")).also {
                    index = resultLowerCase.indexOf(it, lastIndex)
                    while (index != -1) {
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        // Each match gets its own StyleSpan, because one span object can cover
                        // only a single range.
                        builder.setSpan(boldSpan, index, index + keywordLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        lastIndex = index + keywordLength
                        index = resultLowerCase.indexOf(it, lastIndex)
                    }
                }
            }
            resultText.text = builder
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SearchViewHolder(inflater, parent)
    }

    inner class SearchViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_serach_location, parent, false)) {
        /**
         * Nullable so that a layout without this view simply leaves the row's text unset.
         */
        var resultText: TextView? = itemView.findViewById(R.id.itemLocationSearchTvResult)
        var cardButton: MaterialCardView? = null

        init {
            cardButton = itemView.findViewById(R.id.itemLocationSearchCvMainBtn)
            if (cardButton != null) {
                // Uses the holder's adapterPosition at the moment of the click, not the position
                // it was bound with.
                cardButton!!.setOnClickListener { view ->
                    onItemClickListener?.invoke(locations[adapterPosition])
                }
                // Hide the soft keyboard as soon as a result is pressed
                cardButton!!.setOnTouchListener { view, event ->
                    if (event?.action == MotionEvent.ACTION_DOWN){
                        // This runs only on ACTION_DOWN. It hides the keyboard of whichever view
                        // in the activity currently has focus.
                        val pressedKeyActivity = activity
                        if (pressedKeyActivity.currentFocus != null) {
                            val currentFocus = pressedKeyActivity.currentFocus!!
                            if (currentFocus.isFocused) {
                                if (pressedKeyActivity.getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                                    val systemService = pressedKeyActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
                                    val imm = systemService as InputMethodManager
                                    imm
                                            .hideSoftInputFromWindow(pressedKeyActivity.currentFocus!!.windowToken, 0)
                                }
                            }
                        }
                    }
                    // Passes the event on to the card's own onTouchEvent, so press feedback and
                    // the click listener still work.
                    if (view != null) {
                        view.onTouchEvent(event)
                    } else true
                }
            }
        }
    }
}
