/*
 * Pins the request encoding: DES with the key from DES.mypassword round-trips text, and
 * Desenctory's output is a URL-encoded ciphertext of the URL-encoded JSON, as the two decode steps
 * below peel it.
 */
package com.cyvato.novelreader

import com.cyvato.novelreader.Utils.DES
import com.cyvato.novelreader.Utils.Desenctory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class DESTest {

    @Test
    fun requestParameterDecryptsBackToTheJson() {
        // The space, & and = and the non-ASCII text all change under URL encoding.
        val json = """{"imei":"a1","keyword":"星河 王朝&x=1"}"""
        val key = DES.mypassword()
        assertEquals(json, DES.decryptDES(DES.encryptDES(json, key), key))
        val par = RuntimeEnvironment.getApplication().Desenctory(json)
        val cipher = URLDecoder.decode(par, "UTF-8")
        assertNotEquals(json, cipher)
        assertEquals(json, URLDecoder.decode(DES.decryptDES(cipher, key), "UTF-8"))
    }
}
