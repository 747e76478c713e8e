/*
 * Walks the feedback screen, reached from the second drawer item, through three outcomes on one
 * activity: empty text is refused at once, a logged-out send is refused with the text kept, and a
 * logged-in send clears the box.
 */
package com.cyvato.novelreader

import android.view.View
import android.widget.EditText
import com.cyvato.novelreader.View.HelpFeelBackActivity
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Test
    fun feedbackEmptyLoggedOutAndSent() {
        val main = openMain()
        main.navigationView!!.menu.performIdentifierAction(R.id.navItem2, 0)
        val help = next(main, HelpFeelBackActivity::class.java)
        val box = help.findViewById<EditText>(R.id.feedback_edit)
        val send = help.findViewById<View>(R.id.feelback_btn)
        send.performClick()
        assertEquals("请填写您的建议", toastText())
        box.setText("字体再大一点")
        send.performClick()
        waitFor { toastText() == "请先登录" }
        // The draft survives the refusal, so it can be sent after login.
        assertEquals("字体再大一点", box.text.toString())

        login("13711110301")
        send.performClick()
        waitFor { toastText() == "提交成功" }
        assertEquals("", box.text.toString())
    }
}
