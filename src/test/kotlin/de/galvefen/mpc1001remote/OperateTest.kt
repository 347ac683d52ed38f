/*
 * Tests the Operate screen over real sockets. A DeviceStandIn plays a working device, a port freed
 * just before plays a refused connection, and a device stopped and started again on the same port
 * tests reconnection. Results are read from the screen, and the device's values are read through
 * queries on a second connection.
 */
package de.galvefen.mpc1001remote

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OperateTest : AppTest() {
    @Test
    fun sendSetsChannelOneOnTheDevice() = DeviceStandIn().use { device ->
        app.pointAt(device.port)
        app.tap("Operate")
        assertTrue(app.waitFor("Connected to 127.0.0.1."))
        assertTrue(app.waitFor("0,\"No error\""))
        app.type("Channel 1 Limit", "2.5")
        app.type("Channel 1 Current", "1.2")
        // 1.2x is refused, so the current stays 1.2, which the final query confirms.
        app.type("Channel 1 Current", "1.2x")
        app.switch()
        app.tap("Send")
        assertTrue(app.waitFor("OUTP CH1, ON"))
        app.wait(0.5)
        // Each query opens its own connection; results come back in the order of the queries.
        assertEquals(listOf("2.5", "1.2", "ON"), listOf("LIMIT? CH1", "CURR? CH1", "OUTP? CH1").map(device::query))
    }

    @Test
    fun anEmptyHostNameIsRefused() {
        // A fresh install has an empty host name, so the message shows with no setup at all.
        assertTrue(app.waitFor("Please enter a valid hostname."))
    }

    @Test
    fun aPortWhereNothingListensCannotBeConnected() {
        // Binds a free port and closes it at once, leaving nothing listening there.
        val port = ServerSocket(0).use { it.localPort }
        app.pointAt(port)
        app.tap("Operate")
        assertTrue(app.waitFor("Could not connect to 127.0.0.1."))
    }

    @Test
    fun aDeviceThatGoesAwayIsConnectedAgainWhenBack() {
        // use closes the device at the end of the block; only its port is kept.
        val port = DeviceStandIn().use { device ->
            app.pointAt(device.port)
            app.tap("Operate")
            assertTrue(app.waitFor("Connected to 127.0.0.1."))
            device.port
        }
        // Send with the device gone makes the connection fail.
        app.tap("Send")
        assertTrue(app.waitFor("Could not connect to 127.0.0.1."))
        // Same port, so the settings already typed still point at it.
        DeviceStandIn(port).use {
            assertTrue(app.waitFor("Connected to 127.0.0.1."))
        }
    }
}
