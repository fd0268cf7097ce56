/*
 * Tracks whether the app bar is fully collapsed and, on each change, switches the toolbar shadow,
 * the menu button background and the background icon animation. Every offset event schedules a 100
 * ms timer on the io scheduler. When the timer fires on the main thread, the offset captured at
 * event time is compared with the total scroll range, and the activity's isAppBarCollapsed flag is
 * read and updated.
 */
package app.main.location

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class AppBarOffsetListener(activity: MainActivity) : AppBarLayout.OnOffsetChangedListener {

    private val activity = activity

    /**
     * The Disposable returned by subscribe is not kept, which is why the CheckResult lint check is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<Any?, Any?> {
                // A zero difference means fully collapsed: with totalScrollRange 300, an offset of
                // -300 gives 0 and counts as collapsed, while -120 gives -180 and counts as
                // expanded.
                if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                    // isAppBarCollapsed holds the collapsed state, so each transition swaps views
                    // and starts its animation once, not on every offset event.
                    if (!activity.isAppBarCollapsed) {
                        activity.isAppBarCollapsed = true
                        activity.findViewById<View>(R.id.mainViewToolbarShadow).visibility = View.VISIBLE
                        activity.findViewById<RelativeLayout>(R.id.mainRlytMenuBtn).background = activity.applicationContext.getDrawable(R.drawable.bg_menu_circle_transparent)
                        activity.animatableCtoR?.start()
                    }
                } else {
                    if (activity.isAppBarCollapsed) {
                        activity.isAppBarCollapsed = false
                        activity.findViewById<View>(R.id.mainViewToolbarShadow).visibility = View.GONE
                        activity.findViewById<RelativeLayout>(R.id.mainRlytMenuBtn).background = activity.applicationContext.getDrawable(R.drawable.bg_menu_circle)
                        activity.animatableRtoC?.start()
                    }
                }
                Unit
            })
            .subscribe()
    }

}
