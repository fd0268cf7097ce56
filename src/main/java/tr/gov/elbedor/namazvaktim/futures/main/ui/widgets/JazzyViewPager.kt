package tr.gov.elbedor.namazvaktim.futures.main.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.showcase.SpinnerView

/**
 * A ViewPager that animates its pages while they are paged (the accordion effect folds the
 * leaving page towards its edge and unfolds the coming one). Pages kept in a SpinnerView show an
 * outline while paging, which fades out once the pager rests.
 */
class JazzyViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    enum class TransitionEffect { Standard, Accordion }

    private var transitionEffect = TransitionEffect.Standard

    /**
     * The adapter records here which object it instantiated for each position.
     */
    val objectsByPosition = HashMap<Int, Any>()

    fun setTransitionEffect(effect: TransitionEffect) {
        transitionEffect = effect
    }

    private fun findViewFromObject(position: Int): View? {
        val page = objectsByPosition[position] ?: return null
        val pagerAdapter = adapter ?: return null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (pagerAdapter.isViewFromObject(child, page)) return child
        }
        return null
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        val left = findViewFromObject(position)
        val right = findViewFromObject(position + 1)
        val paging = offset > 0f && offset < 1f
        if (transitionEffect == TransitionEffect.Accordion) {
            left?.apply {
                pivotX = width.toFloat()
                pivotY = 0f
                scaleX = if (paging) 1f - offset else 1f
            }
            right?.apply {
                pivotX = 0f
                pivotY = 0f
                scaleX = if (paging) offset else 1f
            }
        }
        for (page in listOf(left, right)) {
            if (page is SpinnerView) {
                if (paging) {
                    page.stop()
                    page.setOutlineAlpha(1f)
                    page.invalidate()
                } else {
                    page.start()
                }
            }
        }
        super.onPageScrolled(position, offset, offsetPixels)
    }

    companion object {
        @JvmField
        var outlineColor: Int = Color.WHITE
    }
}
