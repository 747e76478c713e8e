/*
 * Feeds JsonUtils literal server replies of each shape it parses and checks what comes back, what
 * an empty string yields, and which malformed replies raise JSONException; results are compared
 * through the Bean types' equals.
 */
package com.cyvato.novelreader

import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.Utils.JsonUtils
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {
    private val json = JsonUtils()
    private val book = """{"picUrl":"p","keywords":"k","bookSort":"s","bookId":7,"obookname":"n","intro":"i","author":"a","fullflag":true}"""

    @Test
    fun parsesEachReplyShape() {
        // Three banners go in and only the first two come back, in order.
        val banners = json.getBanner("""{"code":"0","data":{"result":[{"picUrl":"a","bookId":1},{"picUrl":"b","bookId":2},{"picUrl":"c","bookId":3}]}}""")
        assertEquals(listOf(Bean.bannerbean("a", 1), Bean.bannerbean("b", 2)), banners)
        val page = """{"code":"0","data":{"bookPage":{"result":[$book],"hasNextPage":true,"nextPageNumber":2}}}"""
        val books = json.getTabBookList(page)
        assertEquals(7, books[0].bookId)
        assertTrue(books[0].isFullflag)
        assertEquals(Bean.pagebean(true, 2), json.getPageBean(page))
        assertEquals("n", json.getBookInfo("""{"data":$book}""").obookname)
        assertEquals("0", json.getCode(page))
        // data may also be the JSON text of the object.
        assertEquals(listOf("w"), json.getHotKey("""{"data":"[{\"wordName\":\"w\"}]"}"""))
        assertEquals(listOf(Bean.chapterbean("c1", 5, "1")), json.getChapter("""{"data":{"result":[{"chaptername":"c1","chapterId":5,"isvip":"1"}]}}"""))
    }

    @Test
    fun emptyRepliesGiveDefaults() {
        // An empty reply gives empty lists, code "1" and an empty page rather than throwing.
        assertTrue(json.getClass("").isEmpty())
        assertTrue(json.getFreeBookList("").isEmpty())
        assertEquals("1", json.getCode(""))
        assertEquals(Bean.pagebean(false, 0), json.getPageBean(""))
        // The same fallback text comes back for an empty reply, empty data and empty content; only
        // real content passes through.
        assertEquals("请滑动获取内容", json.getContent(""))
        assertEquals("请滑动获取内容", json.getContent("""{"data":""}"""))
        assertEquals("请滑动获取内容", json.getContent("""{"data":{"content":""}}"""))
        assertEquals("text", json.getContent("""{"data":{"content":"text"}}"""))
    }

    @Test
    fun malformedRepliesThrow() {
        // Unlike an empty string, "{}" makes getCode throw, while getBookInfo throws even on an
        // empty string.
        for (bad in listOf({ json.getBookInfo("") }, { json.getCode("{}") }, { json.getClass("null") },
                { json.getFreeBookList("""{"data":{"result":[{"picUrl":"p"}]}}""") })) {
            try {
                bad()
                // fail throws AssertionError, which the catch below does not take, so a parser
                // that returns normally fails the test.
                fail()
            } catch (expected: JSONException) {
            }
        }
    }
}
