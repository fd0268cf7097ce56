/*
 * Supplies a JazzyViewPager with pages from a mutable list of LocationFragment. Each page object
 * the base adapter instantiates is recorded in the pager's objectsByPosition map.
 */
package ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.prayertimes.fragments.LocationFragment
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.JazzyViewPager

class PagerFragmentAdapter(fm: FragmentManager, behaviour: Int, var pager: JazzyViewPager?)
    : FragmentStatePagerAdapter(fm, behaviour) {

    val fragments = mutableListOf<LocationFragment>()

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so edits
     * to fragments show up.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The position indexes the list directly, so the count and the items both follow fragments.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getCount(): Int {
        return fragments.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment: Any = super.instantiateItem(container, position)
        /* Let the pager know which object belongs to this position */
        pager?.objectsByPosition?.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }
}
