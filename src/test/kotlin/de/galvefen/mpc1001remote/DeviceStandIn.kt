package de.galvefen.mpc1001remote

import java.io.File
import java.net.Socket

/**
 * Runs the device stand-in, stubs/Mpc1001StandIn.java, on a loopback port (a free one unless
 * given) for a test.
 */
class DeviceStandIn(requestedPort: Int = 0) : AutoCloseable {
    /**
     * The script path is relative, so the tests must run from the project root.
     */
    private val process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/Mpc1001StandIn.java", "$requestedPort"
    ).redirectErrorStream(true).start()
    val port = process.inputStream.bufferedReader().readLine().substringAfterLast(':').toInt()

    /** Asks as a second client; returns the reply line. */
    fun query(line: String): String = Socket("127.0.0.1", port).use { socket ->
        socket.getOutputStream().write("$line\n".toByteArray())
        socket.getInputStream().bufferedReader().readLine()
    }

    override fun close() {
        // waitFor() ensures the process has ended before close() returns.
        process.destroy()
        process.waitFor()
    }
}

/** Points the app's settings at a device on this machine, as a user would. */
fun AppDriver.pointAt(port: Int, hostName: String = "127.0.0.1") {
    tap("Settings")
    type("Host Name", hostName)
    type("Host Port", "$port")
}
