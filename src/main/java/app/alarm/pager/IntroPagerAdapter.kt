/*
 * Supplies a ViewPager2 from a caller-given fragment list: the page count is the list size, and
 * each position returns its stored fragment.
 */
package app.alarm.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class IntroPagerAdapter(activity: FragmentActivity, val fragments: MutableList<Fragment>): FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
