package de.galvefen.mpc1001remote

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * Drops every character that a host name or an IPv4 address cannot hold.
 */
fun filterHostname(inString: String): String = inString.replace(Regex("[^A-Za-z0-9.-]"), "")

/**
 * Returns the text if it is a whole number above zero; throws NumberFormatException otherwise.
 */
fun filterPositiveInteger(inString: String): String {
    // Only digits pass, so "+5" and "-1" fail; a value above Int.MAX_VALUE, such as "3000000000",
    // fails in toInt() with the same exception.
    if (!inString.matches(Regex("[0-9]+")) || inString.toInt() <= 0) {
        throw NumberFormatException("Not a positive integer: \"$inString\".")
    }
    return inString
}

/**
 * Returns the text if it is a decimal number such as 2, -0.5 or 1.25; throws
 * NumberFormatException otherwise.
 */
fun filterFloat(inString: String): String {
    // "1." and ".5" pass; ".", "-", "1e3" and "+1" fail.
    if (!inString.matches(Regex("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)"))) {
        throw NumberFormatException("Not a number: \"$inString\".")
    }
    return inString
}

/**
 * The first IPv4 address of this machine that is not a loopback address, or null.
 */
fun getLocalIpAddressV4(): String? = try {
    // A null enumeration counts as no interfaces; addresses are searched in the order the system
    // lists them.
    NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress
} catch (e: SocketException) {
    null
}
