/*
 * Full-screen menu that opens and closes with a circular reveal of menuClytMain. Each menu row
 * stores a RESULT_OK intent whose "menu_selected_item" extra names the choice, while back and the
 * close button leave RESULT_CANCELED. Every path ends in closeWithReveal, which calls finish only
 * when the shrinking animation ends, so the caller receives the result after the animation.
 */
package tr.gov.elbedor.namazvaktim.futures.menu.ui.activities

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.max
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity

class MenuActivity: BaseActivity() {

    companion object {
        /**
         * Result used for back and for the close button.
         */
        const val defaultResult = Activity.RESULT_CANCELED
    }

    /**
     * The zero transition applied after finish keeps a system exit animation from playing once the
     * reveal has already hidden the menu.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Shrinks the menu from radius max(width, height) to 0 around a point 40dp left of the right
     * edge and 64dp below the top, since top minus -64dp adds 64dp. For example, width 1080, top 0
     * and density 3 give cx 960 and cy 192. The activity finishes only in onAnimationEnd.
     */
    fun closeWithReveal() {
        val cx = findViewById<ConstraintLayout>(R.id.menuClytMain).width - dpToPx(40)
        val cy = findViewById<ConstraintLayout>(R.id.menuClytMain).top - dpToPx(-64)
        val finalRadius = max(
            findViewById<ConstraintLayout>(R.id.menuClytMain).width,
            findViewById<ConstraintLayout>(R.id.menuClytMain).height
        ).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(
            findViewById<ConstraintLayout>(R.id.menuClytMain),
            cx,
            cy,
            finalRadius,
            0.toFloat()
        )
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Hiding the view first keeps it from showing unclipped again once the clip ends and
            // before finish takes effect.
            override fun onAnimationEnd(animation: Animator?) {
                findViewById<ConstraintLayout>(R.id.menuClytMain).visibility = View.INVISIBLE
                finish()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })

        // 200 ms, the same length as the opening reveal in onCreate.
        anim.duration = 200
        anim.start()
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 40dp at density 2.625 gives
     * 105.
     */
    fun dpToPx(dp: Int): Int {

        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Sets the cancel result and animates out instead of finishing at once.
     */
    override fun onBackPressed() {
        setResult(defaultResult)
        closeWithReveal()
    }

    /**
     * Only the zekat row is handled, and it opens its page in an app that handles ACTION_VIEW. Any
     * other id does nothing.
     */
    fun onButtonClicked(view: View) {
        when(view.id) {
            R.id.menuLlytZekatBtn -> {
                val url = "https://zekathesapla.tdv.org"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both halves use no_change, so the reveal alone serves as the entrance.
        overridePendingTransition(R.anim.no_change, R.anim.no_change)
        setContentView(R.layout.activity_menu)
        // The version label is the string resource followed by fixed version text.
        findViewById<AppCompatTextView>(R.id.menuTvVersion).text =
            String.format("%s%s", getString(R.string.version), "2.4.6")

        // The reveal runs only on a fresh start. After recreation the menu keeps its layout
        // visibility and nothing animates.
        if (savedInstanceState == null) {
            // The view stays hidden until the first layout gives it a size to base the reveal on.
            findViewById<ConstraintLayout>(R.id.menuClytMain).visibility = View.INVISIBLE
            val viewTreeObserver = findViewById<ConstraintLayout>(R.id.menuClytMain).viewTreeObserver
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Same centre as closeWithReveal but computed from right instead of width.
                        // The two agree only when the view's left edge is 0.
                        val cx = findViewById<ConstraintLayout>(R.id.menuClytMain).right - dpToPx(40)
                        val cy = findViewById<ConstraintLayout>(R.id.menuClytMain).top - dpToPx(-64)
                        val finalRadius = max(
                            findViewById<ConstraintLayout>(R.id.menuClytMain).width,
                            findViewById<ConstraintLayout>(R.id.menuClytMain).height
                        ).toFloat()
                        // Grows from radius 0 to max(width, height), the reverse of the closing
                        // reveal.
                        val anim = ViewAnimationUtils.createCircularReveal(findViewById<ConstraintLayout>(R.id.menuClytMain),
                            cx,
                            cy,
                            0.toFloat(),
                            finalRadius
                        )
                        anim.duration = 200
                        // The view must be visible before start, or the reveal would animate a
                        // hidden view.
                        findViewById<ConstraintLayout>(R.id.menuClytMain).visibility = View.VISIBLE
                        anim.start()

                        // Removing the listener after the first pass keeps later layouts from
                        // restarting the reveal.
                        findViewById<ConstraintLayout>(R.id.menuClytMain).viewTreeObserver
                            .removeOnGlobalLayoutListener(this)

                    }
                })
            }
        }
    }

    override fun onDestroy() {
        n0.log.Logger.verbose("onDestroy")
        super.onDestroy()
    }

    /**
     * Each listed row sets RESULT_OK with its extra, and any other id sets RESULT_OK with no
     * intent. The close button yields true so the cancel result is kept. In every case the menu
     * animates out and finish delivers the result.
     */
    fun onMenuClick(view: View) {
        val cancel = when (view.id) {
            R.id.menuLlytQuickPrayerTimesBtn -> {
                setResult(
                        RESULT_OK,
                        Intent().apply {
                            putExtra("menu_selected_item", "quick_prayer_times")
                        })
                false
            }

            R.id.menuLlytAlarmsBtn -> {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra("menu_selected_item", "alarms")
                    })
                false
            }

            R.id.menuLlytLocationsBtn -> {
                setResult(
                        RESULT_OK,
                        Intent().apply {
                            putExtra("menu_selected_item", "locations")
                        })
                false
            }

            R.id.menuLlytReligiousDaysBtn -> {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra("menu_selected_item", "religious_days")
                    })
                false
            }
            R.id.menuLlytMosquesBtn -> {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra("menu_selected_item", "mosques")
                    })
                false
            }

            R.id.menuLlytCompassBtn -> {
                setResult(
                        RESULT_OK,
                        Intent().apply {
                            putExtra("menu_selected_item", "compass")
                        })
                false
            }

            R.id.menuLlytSettingsBtn -> {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra("menu_selected_item", "settings")
                    })
                false
            }


            R.id.menuLlytAppsBtn -> {
                setResult(
                        RESULT_OK,
                        Intent().apply {
                            putExtra("menu_selected_item", "apps")
                        })
                false
            }

            R.id.menuLlytFeedbackBtn -> {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra("menu_selected_item", "feedback")
                    })


                false
            }

            R.id.menuRlytCloseBtn -> {
                true
            }

            else -> {
                setResult(RESULT_OK, null)
                false
            }
        }

        // Only the close button reaches this, replacing any earlier result with the cancel code.
        if (cancel) {
            setResult(defaultResult)
        }

        closeWithReveal()
    }

    override fun onResume() {
        super.onResume()
        n0.log.Logger.verbose("onResume")
    }

    override fun onStop() {
        n0.log.Logger.verbose("onStop")
        super.onStop()
    }

}
