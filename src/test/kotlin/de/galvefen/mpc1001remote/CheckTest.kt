/*
 * Tests the Check screen against a DeviceStandIn process. Each test points Settings at the device
 * and sets channel 1 on Operate, then sends queries from Check and compares the reply shown after
 * "Received:". Each test gets a fresh device, closed after it.
 */
package de.galvefen.mpc1001remote

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class CheckTest : AppTest() {
    private val device = DeviceStandIn()

    @Before
    fun pointAtDevice() = app.pointAt(device.port)

    @After
    fun stopDevice() = device.close()

    /** Chooses an entry, sends it and returns what the screen then shows after "Received:". */
    private fun send(entry: String): String {
        app.tap(entry)
        assertTrue("(*) $entry" in app.screenTexts())
        app.tap("Send")
        // Chosen rows read "(*) ..." in screenTexts, so the bare entry text appears only as the
        // sent line. The half second that follows gives the reply time to arrive.
        assertTrue(app.waitFor(entry))
        app.wait(0.5)
        val texts = app.screenTexts()
        return texts[texts.indexOf("Received:") + 1]
    }

    @Test
    fun aChosenQueryShowsTheReplyAndResetClearsTheChannel() {
        app.tap("Operate")
        assertTrue(app.waitFor("Connected to 127.0.0.1."))
        app.type("Channel 1 Limit", "3.3")
        app.type("Channel 1 Current", "1.5")
        app.tap("Send")
        // Seeing OUTP CH1, OFF on screen shows that Operate's send ran with the switch left off.
        assertTrue(app.waitFor("OUTP CH1, OFF"))
        app.tap("Check")
        assertEquals("3.3", send("LIMIT? CH1"))
        assertEquals("1.5", send("CURR? CH1"))
        // *RST has no reply, so its Received line is not checked; it puts limit, current and
        // output back to their start values.
        send("*RST")
        assertEquals("0", send("CURR? CH1"))
        assertEquals("MPC1001 stand-in,stubs/Mpc1001StandIn.java,0,1.0", send("*IDN?"))
    }
}
