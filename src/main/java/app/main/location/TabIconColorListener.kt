/*
 * A tab listener that keeps the indicator tints in step with the selection. It inherits ViewPager
 * page switching from ViewPagerOnTabSelectedListener and recolours the tab icons with SRC_IN.
 */
package app.main.location

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class TabIconColorListener(activity: MainActivity, viewPager: ViewPager) : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

    private val activity = activity

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            Color.WHITE,
            BlendModeCompat.SRC_IN
        )
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // super must run so that the pager moves to the selected tab's page. The new icon is then
        // tinted colorPrimary, while onTabUnselected turns the previous one white.
        super.onTabSelected(tab)
        tab.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextCompat.getColor(activity.baseContext, R.color.colorPrimary),
            BlendModeCompat.SRC_IN
        )
    }

}
