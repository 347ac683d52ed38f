/*
 * Checks that each settings field is filtered, kept in the state and written to settings.txt in
 * the data dir, one value per line in field order. It also checks that the values come back after
 * a restart. Each test starts on Settings. Typing sets the global debugLevel, so it is put back to
 * 1 after each test.
 */
package de.galvefen.mpc1001remote

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SettingsTest : AppTest() {
    @Before
    fun openSettings() = app.tap("Settings")

    @After
    fun resetDebugLevel() {
        Mpc1001RemoteGlobals.debugLevel = 1
    }

    private fun savedLines() = File(Mpc1001RemoteGlobals.myDataDir, "settings.txt").readLines()

    @Test
    fun typedSettingsAreSavedAndComeBackOnTheNextStart() {
        // filterHostname drops every character outside letters, digits, dot and hyphen, so the
        // spaces go and mpc-1001.lab remains.
        app.type("Host Name", " mpc-1001.lab ")
        app.type("Host Port", "5026")
        app.type("Connect Timeout", "3")
        app.type("Response Timeout", "7")
        app.type("Debug Level", "2")
        assertEquals(2, Mpc1001RemoteGlobals.debugLevel)
        assertEquals(listOf("mpc-1001.lab", "5026", "3", "7", "2"), savedLines())
        assertTrue(app.waitFor("Connection will restart after Settings."))

        app.restart()
        app.tap("Settings")
        assertTrue(
            app.screenTexts().containsAll(
                listOf("Host Name: mpc-1001.lab", "Host Port: 5026", "Connect Timeout: 3", "Response Timeout: 7", "Debug Level: 2")
            )
        )
    }

    @Test
    fun refusedTextLeavesTheOldValue() {
        app.type("Host Port", "5030")
        app.type("Host Port", "50x5")
        // An empty text and 0 both fail filterPositiveInteger, so both timeouts keep 5, and 50x5
        // leaves the 5030 set before it.
        app.type("Connect Timeout", "")
        app.type("Response Timeout", "0")
        app.type("Host Name", "my host")
        val texts = app.screenTexts()
        assertTrue(texts.containsAll(listOf("Host Port: 5030", "Connect Timeout: 5", "Response Timeout: 5", "Host Name: myhost")))
        // The last line is the debug level, still at its default of 1.
        assertEquals(listOf("myhost", "5030", "5", "5", "1"), savedLines())
    }
}
