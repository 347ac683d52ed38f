/*
 * Wraps the generic SCPI client with connection on demand and UI reporting for the MPC1001 device.
 * Each command call first connects if needed, using host, port and timeouts read from the view
 * model's current UI state. It then sends one newline-terminated line and records it as sent. A
 * query adds a single read and publishes the reply as received. read splits each received line
 * into space-separated tokens in receiveTokens. initialize relies on the lazy connect: its reset
 * command opens the connection, then identity and error queries confirm it.
 */
package de.galvefen.mpc1001remote

import android.util.Log

class Mpc1001Client : ScpiClient() {

    /**
     * Overwritten on each InputReceived read, so it holds the previous reply until the next one
     * arrives; other events leave it unchanged.
     */
    var receiveTokens: List<String> = listOf()

    override suspend fun read(): ScpiEvent {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.read(): called.")
        }
        // Every event except InputReceived passes through unchanged.
        when (val event = super.read()) {
            ScpiEvent.NoEvent -> return ScpiEvent.NoEvent
            ScpiEvent.UnspecificError -> return ScpiEvent.UnspecificError
            ScpiEvent.Connected -> return ScpiEvent.Connected
            ScpiEvent.Disconnected -> return ScpiEvent.Disconnected
            ScpiEvent.InputReceived -> {
                // Splits on single spaces. Example: reply "0 1" yields ["0", "1"], while "0  1"
                // with two spaces yields ["0", "", "1"].
                receiveTokens = receiveData.split(" ")
                if (receiveTokens.isEmpty()) {
                    Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client:read(): found no tokens.")
                    return ScpiEvent.NoEvent
                }
                return ScpiEvent.InputReceived
            }
        }
    }

    suspend fun command(command: String): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.command(${command.trim()}): called.")
        }
        // The connection target comes from the view model's state at the time of the call, so
        // settings edited since the last connection take effect only after a disconnect.
        if (!isConnected()) {
            viewModel.updateBottomLine("Trying to connect to ${viewModel.uiState.value.hostName}.")
            try {
                // toInt throws NumberFormatException for non-numeric settings such as a port of
                // "abc". The catch below then logs it, connect is never reached, and the second
                // isConnected check decides the result.
                val connectResult = connect(
                    viewModel.uiState.value.hostName,
                    viewModel.uiState.value.hostPort.toInt(),
                    viewModel.uiState.value.connectTimeout.toInt(),
                    viewModel.uiState.value.responseTimeout.toInt(),
                )
                if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                    Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.command(${command.trim()}): connect result: $connectResult.")
                }
            } catch (exception: Exception) {
                Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.command(): Caught exception $exception.")
            }
        }
        // Checked again because connect may have failed, thrown, or not been attempted.
        if (!isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.command(${command.trim()}): connection is not open.")
            return false
        }
        // Appends a newline as the line terminator for every command. A device that has gone away
        // makes the write fail: the connection is then closed, and the next pass opens it again.
        val sendResult = try {
            send("$command\n")
        } catch (exception: Exception) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.command(${command.trim()}): Caught exception $exception.")
            disconnect()
            false
        }
        if (Mpc1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.command(${command.trim()}): send result: $sendResult.")
        }
        // Runs after every send attempt, whether it succeeded or failed, and shows the command
        // without the appended newline.
        viewModel.updateSentString(command)
        return sendResult
    }

    suspend fun command(command: Mpc1001Command): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.command($command): called.")
        }
        // command(String) adds the line terminator.
        return command(command.command)
    }

    suspend fun query(command: String): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.query(${command.trim()}): called.")
        }
        // command() also performs the lazy connect, so a query works on a closed connection too.
        if (!command(command)) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.query(${command.trim()}): command sending failed.")
            return false
        }
        if (!isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.query(${command.trim()}): connection is not open.")
            return false
        }
        val readResult = this.read()
        if (Mpc1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.query(${command.trim()}): received event: $readResult.")
        }
        if (Mpc1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.query(${command.trim()}): received result: $receiveData.")
        }
        // Only InputReceived counts as success and updates the received line. NoEvent,
        // UnspecificError and Connected return false with no UI update. Disconnected also reports
        // the closed connection on the bottom line.
        when (readResult) {
            ScpiEvent.Disconnected -> {
                viewModel.updateBottomLine("Connection is closed.")
                return false
            }
            ScpiEvent.InputReceived -> {
                viewModel.updateReceivedString(receiveData)
                return true
            }
            else -> return false
        }
    }

    suspend fun query(command: Mpc1001Command): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.query($command): called.")
        }
        return query(command.command)
    }

    suspend fun initialize(): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.initialize(): called.")
        }
        // An open connection is taken as already initialized, so the reset and the checks run only
        // on the call that connects.
        if (isConnected()) {
            if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.initialize(): Connection is already active.")
            }
            return true
        }
        // Rst goes first because command() performs the connect. Any failing step returns false
        // and skips the rest, leaving the connection as it is.
        if (!command(Mpc1001Command.Rst)) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.initialize(): command sending failed.")
            return false
        }
        // Both queries must get a reply for initialize to succeed. Their replies end up on the
        // received line, with SystemError's reply shown last.
        if (!query(Mpc1001Command.Idn)) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.initialize(): query sending failed.")
            return false
        }
        if (!query(Mpc1001Command.SystemError)) {
            Log.e(Mpc1001RemoteGlobals.TAG, "Mpc1001Client.initialize(): query sending failed.")
            return false
        }
        return true
    }
}
