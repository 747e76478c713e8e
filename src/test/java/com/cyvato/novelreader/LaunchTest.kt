package com.cyvato.novelreader

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.cyvato.novelreader.Fragment.BookStoreFragment
import com.cyvato.novelreader.Fragment.OutlineShelffragment
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun withoutServerToastsAndStillOpensMain() = TestServer.down {
        val launch = launchApp()
        waitFor { shadowOf(launch).peekNextStartedActivity() != null }
        assertEquals("与服务器通讯异常", toastText())
        val main = next(launch, MainActivity::class.java)
        assertTrue(launch.isFinishing)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertTrue(main.fragmentList[pager.currentItem] is BookStoreFragment)
        assertTrue(main.fragmentList[1] is OutlineShelffragment)
        assertEquals("书城", tabs.getTabAt(0)!!.text)
        assertEquals("书架", tabs.getTabAt(1)!!.text)
    }
}
