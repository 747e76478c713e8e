/*
 * Pages through a fixed list of fragments, where page n is list[n] and the page count is the list
 * size.
 */
package com.cyvato.novelreader.Adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import java.util.ArrayList

class MyFragmentAdapter(val fm: FragmentManager?, val list: ArrayList<Fragment>) :FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = list[position]

    override fun getCount(): Int = list.size
}
