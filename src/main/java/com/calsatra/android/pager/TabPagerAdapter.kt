/*
 * Pages through a fixed list of fragments, one per tab, with titles taken from a parallel list at
 * the same positions. The titles list must be at least as long as the fragments list, or
 * getPageTitle throws. A null FragmentManager throws when the adapter is built.
 */
package com.calsatra.android.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager?, fragments: List<Fragment>, titles: List<String>, context: Context?) : FragmentPagerAdapter(fm!!) {

    private val fragments = fragments

    private val titles = titles

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    companion object

}
