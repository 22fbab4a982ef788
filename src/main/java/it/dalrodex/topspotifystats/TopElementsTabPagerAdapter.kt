/*
 * Gives the list editor's ViewPager its three pages: titles holds one string resource per tab, so
 * its size is the page count and its order must match getItem's positions. Only the page on screen
 * is resumed.
 */
package it.dalrodex.topspotifystats

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import it.dalrodex.topspotifystats.components.EditListColorFragment
import it.dalrodex.topspotifystats.components.EditListItemsFragment
import it.dalrodex.topspotifystats.components.EditListTypefaceFragment

// The list editor's tabs: items, colours and typeface
class TopElementsTabPagerAdapter(private val context: Context, fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = intArrayOf(R.string.tab_items, R.string.tab_colors, R.string.tab_typeface)

    override fun getCount(): Int = titles.size

    /**
     * Positions 0 and 1 are matched; every other position, here only 2, gives the typeface page.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> EditListItemsFragment.newInstance()
        1 -> EditListColorFragment.newInstance()
        else -> EditListTypefaceFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])
}
