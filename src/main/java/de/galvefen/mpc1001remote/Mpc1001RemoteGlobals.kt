/*
 * Holds app-wide constants and mutable shared values set at startup; debugLevel gates debug
 * logging, with higher values adding detail.
 */
package de.galvefen.mpc1001remote

import java.io.File

object Mpc1001RemoteGlobals {

    const val APPNAME = "MPC1001 Remote"
    const val APPVERSION = "1.0"
    const val APPAUTHOR = "Jane Doe"
    const val APPYEAR = "2026"

    const val TAG = "MPC1001REMOTE"

    var myDataDir: File? = null
    var serialNumber: String = "<unknown serial number>"

    var debugLevel = 1
}
