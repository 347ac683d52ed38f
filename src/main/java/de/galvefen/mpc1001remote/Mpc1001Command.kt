/*
 * Lists the SCPI commands the app can send, each with its wire string, a checkMode flag and a
 * lookup text. fromString maps a text back to its entry by exact, case-sensitive comparison in
 * declaration order. When nothing matches, it logs an error and falls back to InvalidCommand.
 */
package de.galvefen.mpc1001remote

import android.util.Log

enum class Mpc1001Command (val command: String, val checkMode: Boolean, val text: String) {
    InvalidCommand("", false, ""),
    Idn("*IDN?", true, "*IDN?"),
    Cls("*CLS", true, "*CLS"),
    Rst("*RST", true, "*RST"),
    SystemError("SYSTEM:ERROR?", true, "SYSTEM:ERROR?"),
    Temp("TEMP?", true, "TEMP?"),
    Outp("OUTP", false, "OUTP"),
    OutpCh1Q("OUTP? CH1", true, "OUTP? CH1"),
    Current("CURR", false, "CURR"),
    CurrentCh1Q("CURR? CH1", true, "CURR? CH1"),
    Limit("LIMIT", false, "LIMIT"),
    LimitCh1Q("LIMIT? CH1", true, "LIMIT? CH1"),;

    /**
     * companion functions
     */
    companion object {
        /**
         * Example: "TEMP?" returns Temp, while "temp?" logs an error and returns InvalidCommand.
         */
        fun fromString(modeText: String): Mpc1001Command {
            if (Mpc1001RemoteGlobals.debugLevel >= 3) { Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Command.fromString($modeText): called.") }
            for (command in Mpc1001Command.entries) {
                if (modeText == command.text) { return command }
            }
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Command.fromString($modeText): found invalid mode text.")
            return Mpc1001Command.InvalidCommand
        }
    }
}
