/*
 * Shows the quick prayer times layout and keeps the soft keyboard in step with the screen. Each
 * resume focuses the search field and opens the keyboard, and each pause hides it from the focused
 * view's window. A click on the close image finishes the activity.
 */
package tr.gov.elbedor.namazvaktim.futures.quick_prayer_times.ui.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity

class QuickPrayerTimesActivity : BaseActivity() {

    /**
     * Created lazily in onResume to cache the search field lookup, so later resumes skip
     * findViewById. A null lookup result is stored too, and is looked up again on the next resume.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_prayer_times)
    }

    override fun onPause() {
        // Hiding here matters because onResume toggles the keyboard rather than only showing it,
        // so a keyboard left open would be toggled closed on the next resume.
        if (currentFocus != null && currentFocus!!.isFocused) {
            val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
            if (systemService != null) {
                val inputMethodManager = systemService as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
        super.onPause()
    }

    fun onQuickPrayerTimesClick(view: View) {
        when (view.id) {
            R.id.quickPrayerTimesImgCloseBtn -> finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(R.id.quickPrayerTimesEtSearch)
        if (view == null) {
            view = findViewById(R.id.quickPrayerTimesEtSearch)
            viewCache?.put(R.id.quickPrayerTimesEtSearch, view)
        }
        // The layout must contain this field, otherwise the !! on the next line throws
        // NullPointerException.
        val etSearch = view as AppCompatEditText?

        etSearch!!.requestFocus()
        if (currentFocus != null && currentFocus!!.isFocused) {
            val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
            if (systemService != null) {
                val inputMethodManager = systemService as InputMethodManager
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }
}
