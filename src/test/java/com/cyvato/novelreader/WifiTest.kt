/*
 * One Robolectric test of Wi-Fi transfer to the shelf. It sets a Wi-Fi address on the shadow
 * WifiManager, taps the Wi-Fi button, creates the started WebService by hand, and talks to the
 * service's HTTP port over real sockets. upload posts a multipart form like the upload page's. The
 * test follows the file into the DWMBooks folder, the BookList table and the shelf grid, then
 * closes the dialog and checks the service stops and the port closes.
 */
package com.cyvato.novelreader

import android.content.Context
import android.net.wifi.WifiManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.cyvato.novelreader.Utils.Reader.db.BookList
import com.cyvato.novelreader.Utils.Reader.view.DragGridView
import com.cyvato.novelreader.View.MainActivity
import com.evvevan.freereader.Wifi.Constants
import com.evvevan.freereader.Wifi.WebService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WifiTest {

    @Test
    fun uploadedTxtLandsInDwmBooksAndOnTheShelfUntilTheDialogCloses() {
        val app = freshApp()
        // An empty shelf makes the uploaded book the grid's only child.
        app.myBookShelf = arrayListOf()
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"))
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val grid = main.findViewById<DragGridView>(R.id.bookShelf)

        main.findViewById<View>(R.id.floatbtn_wifi).performClick()
        // Android creates the service on the intent the app starts.
        val started = shadowOf(app).nextStartedService
        assertEquals(WebService::class.java.name, started.component!!.className)
        // create() runs only onCreate; onStartCommand is not called.
        val service = Robolectric.buildService(WebService::class.java, started).create()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("http://192.168.1.5:12345", dialog.findViewById<TextView>(R.id.wifi_popup_address).text.toString())

        // The server starts listening on its own thread, so the test waits until a connection
        // succeeds.
        waitFor { listening() }
        assertTrue(URL("http://127.0.0.1:${Constants.HTTP_PORT}/").readText().contains("action=\"/upload\""))
        // A 302 means the upload was accepted; upload turns off redirect following so that it sees
        // this code.
        assertEquals(302, upload("传书.txt", "第一章 来信\n正文"))
        // The file takes the decoded name field, not the part's filename book.txt.
        val saved = File(Constants.DIR, "传书.txt")
        assertEquals("DWMBooks", saved.parentFile!!.name)
        assertEquals("第一章 来信\n正文", saved.readText())
        assertEquals(listOf(saved.absolutePath), DataSupport.findAll(BookList::class.java).map { it.bookpath })
        waitFor { grid.childCount == 1 }
        // The shelf shows the name without its .txt extension.
        assertEquals("传书", grid.getChildAt(0).findViewById<TextView>(R.id.reader_shelf_name).text.toString())

        dialog.findViewById<View>(R.id.wifi_popup_close).performClick()
        waitFor { !dialog.isShowing }
        // Robolectric records the stop but does not destroy the service, so the test calls
        // destroy, which must close the port.
        val stopped = shadowOf(app).nextStoppedService
        assertEquals(WebService::class.java.name, stopped.component!!.className)
        service.destroy()
        waitFor { !listening() }
    }

    /**
     * True while a TCP connection to the port succeeds.
     */
    private fun listening() = runCatching { Socket("127.0.0.1", Constants.HTTP_PORT).close() }.isSuccess

    /** Posts [name] as the upload page does: the URL-encoded name field, then the file. */
    private fun upload(name: String, text: String): Int {
        val b = "----shelf"
        // Each part opens with "--" and the boundary and ends with CRLF; "--" plus the boundary
        // plus "--" closes the body. The name field is percent-encoded as UTF-8 bytes.
        val body = "--$b\r\nContent-Disposition: form-data; name=\"filename\"\r\n\r\n" +
            URLEncoder.encode(name, "UTF-8") + "\r\n--$b\r\n" +
            "Content-Disposition: form-data; name=\"file\"; filename=\"book.txt\"\r\n" +
            "Content-Type: text/plain\r\n\r\n$text\r\n--$b--\r\n"
        val http = URL("http://127.0.0.1:${Constants.HTTP_PORT}/upload").openConnection() as HttpURLConnection
        http.instanceFollowRedirects = false
        http.doOutput = true
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=$b")
        // Kotlin's toByteArray encodes as UTF-8, so the Chinese text reaches the server as UTF-8.
        http.outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request if needed and returns the status line's code.
        return http.responseCode
    }
}
