/*
 * Runs a three-page alarm intro in a ViewPager2, with a dot indicator, a back handler that steps
 * pages and a next/close button. The page-change callback drives everything else. Scrolling posts
 * disable events for all three pages over RxBus, while selecting or settling on a page posts an
 * enable event for just that page. Selection also updates currentPage and switches the button's
 * label and tag. The button reads that tag to either advance one page or, on the last page, store
 * a skip flag in shared preferences and finish; currentPage is shared by the back handler, the
 * button and the callback.
 */
package tr.gov.elbedor.namazvaktim.futures.alarm.ui.activities

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import androidx.fragment.app.FragmentActivity
import app.image.request.RxBus
import app.alarm.pager.IntroPagerAdapter
import alarmsettings.ui.SetAlarmIntroFirstFragment
import alarmsettings.ui.SetAlarmIntroSecondFragment
import alarmsettings.ui.SetAlarmIntroThirdFragment
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent.EventSetAlarmIntroFirst
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent.EventSetAlarmIntroSecond
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent.EventSetAlarmIntroThird

class SetAlarmsIntroActivity : FragmentActivity() {

    /**
     * Pages in display order; its size marks the last page for the button logic, so adding a
     * fragment here moves where the close state begins.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Index of the selected page, written only in onPageSelected; it starts at 0 to match the
     * pager's initial item.
     */
    private var currentPage = 0

    override fun finish() {
        super.finish()
        // Passing 0 for both animations closes the intro with no transition.
        overridePendingTransition(0, 0)
    }

    // Back only steps to the previous page; it never closes the intro
    override fun onBackPressed() {
        if (currentPage <= 0)
            return
        findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager).currentItem = currentPage - 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_alarms_intro)


        fragments.add(SetAlarmIntroFirstFragment())
        fragments.add(SetAlarmIntroSecondFragment())
        fragments.add(SetAlarmIntroThirdFragment())


        val adapter = IntroPagerAdapter(this, fragments)

        findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager).apply {
            // A limit of 10 is above the two neighbours that three pages can have, so every intro
            // fragment stays created while the user swipes.
            offscreenPageLimit = 10
            this.adapter = adapter
        }

        // Every tab gets the same indicator drawable; selection is shown only through the colour
        // filters applied below.
        TabLayoutMediator(
                findViewById(R.id.setAlarmsIntroTlPagerDots),
                findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager)
        ) { tab: TabLayout.Tab, position: Int ->
            tab.icon = baseContext.getDrawable(R.drawable.location_tab_indicator_default)
        }.attach()


        // The first dot starts highlighted, the others white
        for (i in 0 until 5) {
            // getTabAt returns null for positions past the three tabs, so iterations 3 and 4 do
            // nothing through the safe calls.
            findViewById<TabLayout>(R.id.setAlarmsIntroTlPagerDots).getTabAt(i)?.icon?.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            if (i == 0) ContextCompat.getColor(baseContext, R.color.colorPrimary) else Color.WHITE,
                            BlendModeCompat.SRC_IN
                    )
            )
        }

        findViewById<TabLayout>(R.id.setAlarmsIntroTlPagerDots).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Unselected dots go back to white, matching the initial colouring loop.
                    tab?.icon?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN))
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.icon?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(baseContext, R.color.colorPrimary), BlendModeCompat.SRC_IN))
                }

            })
        }



        findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
                n0.log.Logger.verbose("onPageScrolled: $position")

                // Fires on every scroll frame, including while a page settles, so all three pages
                // repeatedly receive false until onPageSelected or the idle check below sends
                // true.
                RxBus.post(EventSetAlarmIntroFirst(false))
                RxBus.post(EventSetAlarmIntroSecond(false))
                RxBus.post(EventSetAlarmIntroThird(false))

            }

            override fun onPageSelected(position: Int) {
                n0.log.Logger.verbose("onPageSelected: $position")

                currentPage = position

                if (position == 0)
                    RxBus.post(EventSetAlarmIntroFirst(true))

                if (position == 1)
                    RxBus.post(EventSetAlarmIntroSecond(true))

                if (position == 2)
                    RxBus.post(EventSetAlarmIntroThird(true))

                // With three fragments, positions 0 and 1 set the tag "next" and position 2 sets
                // "close"; the click listener branches on this tag, not on the page index.
                if (currentPage != fragments.size - 1) {
                    findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext).text = "İLERİ"
                    findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext).tag = "next"
                } else {
                    findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext).text = "KAPAT"
                    findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext).tag = "close"
                }


            }

            override fun onPageScrollStateChanged(state: Int) {
                n0.log.Logger.verbose("onPageScrollStateChanged: $state")

                // Once scrolling stops, the current page is re-enabled after the false events
                // sent while scrolling.
                if (state == ViewPager2.SCROLL_STATE_IDLE && currentPage == 0) RxBus.post(EventSetAlarmIntroFirst(true))
                if (state == ViewPager2.SCROLL_STATE_IDLE && currentPage == 1) RxBus.post(EventSetAlarmIntroSecond(true))
                if (state == ViewPager2.SCROLL_STATE_IDLE && currentPage == 2) RxBus.post(EventSetAlarmIntroThird(true))
            }
        })

        findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext).setOnClickListener {
            // Kotlin == uses equals, so a String tag "next" matches; any other tag value takes the
            // close branch.
            if (findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext).tag == "next") {

                // Keeps the pager from being asked for an item past the last page.
                if (currentPage != fragments.size - 1) {
                    findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager).currentItem = currentPage + 1
                }
            } else {
                // edit(true) commits synchronously, so the flag is written before finish() runs.
                applicationContext.getSharedPreferences(
                        "namaz_vaktim_pref",
                        Context.MODE_PRIVATE
                ).edit(true) {
                    putBoolean("isAlarmIntroSkipped", true)
                }
                finish()
            }
        }
    }

}
