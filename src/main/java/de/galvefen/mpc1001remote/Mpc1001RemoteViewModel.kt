/*
 * Holds the remote-control screen state in a StateFlow and runs a polling loop, started when the
 * view model is built, that waits 5 seconds and then hands each pass to the handler for the
 * current screen: Operate, Check or Settings. UI code changes state only through the update
 * methods, each of which swaps in an immutable copy. A button press only raises a flag through
 * onAction(). On a later pass the handler for the visible screen sees the flag, sends SCPI text
 * through the client in mpc1001ScpiState, and clears the flag. The connection settings and debug
 * level go to settings.txt through saveData() and come back through loadData() in the same
 * five-line order.
 */
package de.galvefen.mpc1001remote

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A ViewModel, so it and its viewModelScope outlive configuration changes, and the loop started in
 * init keeps running across them.
 */
class Mpc1001RemoteViewModel : ViewModel() {
    /**
     * Created once for each view model; its mpc1001Client is the one object the Operate, Check and
     * Settings handlers share for connecting, sending and disconnecting.
     */
    private var mpc1001ScpiState: Mpc1001ScpiState = Mpc1001ScpiState()
    /**
     * Only this class writes the mutable flow; the UI collects the read-only uiState view below,
     * which always shows the latest copy.
     */
    private val _uiState: MutableStateFlow<Mpc1001UiState> =
        MutableStateFlow(value = Mpc1001UiState())
    val uiState: StateFlow<Mpc1001UiState> = _uiState.asStateFlow()
    /**
     * The main loop tests this before each pass. Within this class it is only ever set to true, so
     * the loop ends only when viewModelScope is cancelled as the view model is cleared.
     */
    private var isRunning = false

    init {
        if (Mpc1001RemoteGlobals.debugLevel >= 1) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.init(): started."
            )
        }

        // Gives the client this view model before the loop is launched, so the client already
        // holds it when the first handler calls initialize().
        mpc1001ScpiState.mpc1001Client.setViewModelOnScpiClient(this)

        updateTopLine(newTopLine = "MPC1001 Remote v1.0 by Alex Example (c) 2026")
        // Set before launch, so the first test of the while condition is already true whenever the
        // coroutine starts.
        isRunning = true

        // The loop runs on viewModelScope, so init returns at once and the coroutine is cancelled
        // with the view model, including while it waits in any delay.
        viewModelScope.launch {
            // Start main loop:

            if (Mpc1001RemoteGlobals.debugLevel >= 1) {
                Log.d(
                    Mpc1001RemoteGlobals.TAG,
                    "Mpc1001RemoteViewModel.init().launch(): waiting for network to come up."
                )
            }

            // A fixed pause before the first pass, with no check of the network itself; the first
            // initialize() comes at least 5 seconds after construction.
            delay(5.seconds)

            if (Mpc1001RemoteGlobals.debugLevel >= 1) {
                Log.d(
                    Mpc1001RemoteGlobals.TAG,
                    "Mpc1001RemoteViewModel.init().launch(): ready after waiting for network to come up."
                )
            }

            while (isRunning) {
                if (Mpc1001RemoteGlobals.debugLevel >= 2) {
                    Log.d(
                        Mpc1001RemoteGlobals.TAG,
                        "Mpc1001RemoteViewModel.init().launch(): main loop started."
                    )
                }

                // The destination is read fresh on each pass, so switching screens takes effect at
                // the next pass. Every handler either sleeps 1 second or returns early when the
                // screen has changed, so the loop never spins without pause on one screen.
                when (uiState.value.currentDestination) {
                    AppDestinations.OPERATE -> handleOperate()
                    AppDestinations.CHECK -> handleCheck()
                    AppDestinations.SETTINGS -> handleSettings()
                }

                if (Mpc1001RemoteGlobals.debugLevel >= 2) {
                    Log.d(
                        Mpc1001RemoteGlobals.TAG,
                        "Mpc1001RemoteViewModel.init().launch(): main loop completed."
                    )
                }
            }
        }

        if (Mpc1001RemoteGlobals.debugLevel >= 1) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.init(): completed."
            )
        }
    }

    fun updateCurrentDestination(newDestination: AppDestinations) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCurrentDestination($newDestination) called."
            )
        }
        // MutableStateFlow.update retries its lambda until the compare-and-set wins, so updates
        // racing between the UI and the loop coroutine are not lost, and copy() keeps every other
        // field.
        _uiState.update { currentState ->
            currentState.copy(
                currentDestination = newDestination
            )
        }
    }

    /**
     * The name is trimmed and then passed through filterHostname. Unlike the numeric setters, this
     * one has no try/catch, so anything thrown here or in saveData reaches the caller.
     */
    fun updateHostName(newHostName: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateHostName($newHostName) called."
            )
        }
        _uiState.update { currentState ->
            currentState.copy(
                hostName = filterHostname(inString = newHostName.trim())
            )
        }
        // save defaults to true for edits from the UI; loadData passes false so that reading the
        // file does not rewrite it between lines.
        if (save) {
            saveData()
        }
    }

    fun updateHostPort(newHostPort: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateHostPort($newHostPort) called."
            )
        }
        // If filtering throws, the catch runs before the state update and before saveData, so the
        // old port stays and is not written again; the error is only logged.
        try {
            val hostPort = filterPositiveInteger(inString = newHostPort.trim())
            _uiState.update { currentState ->
                currentState.copy(
                    hostPort = hostPort
                )
            }
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateHostPort($newHostPort): Caught exception $e."
            )
        }
    }

    fun updateConnectTimeout(newConnectTimeout: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateConnectTimeout($newConnectTimeout) called."
            )
        }
        try {
            // Same pattern as the port: a value that fails filterPositiveInteger leaves the
            // previous timeout untouched.
            val connectTimeout = filterPositiveInteger(inString = newConnectTimeout.trim())
            _uiState.update { currentState ->
                currentState.copy(
                    connectTimeout = connectTimeout
                )
            }
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateConnectTimeout($newConnectTimeout): Caught exception $e."
            )
        }
    }

    fun updateResponseTimeout(newResponseTimeout: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateResponseTimeout($newResponseTimeout) called."
            )
        }
        try {
            val responseTimeout = filterPositiveInteger(inString = newResponseTimeout.trim())
            _uiState.update { currentState ->
                currentState.copy(
                    responseTimeout = responseTimeout
                )
            }
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateResponseTimeout($newResponseTimeout): Caught exception $e."
            )
        }
    }

    fun updateDebugLevel(newDebugLevel: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateDebugLevel($newDebugLevel) called."
            )
        }
        try {
            // The filtered value is stored in the UI state first and then copied into the global
            // level that every log guard in this file reads. Entering "3", for example, enables
            // the per-call update logs (>= 3) but not the file-path and result logs (>= 4).
            val debugLevel = filterPositiveInteger(inString = newDebugLevel.trim())
            _uiState.update { currentState ->
                currentState.copy(
                    debugLevel = debugLevel
                )
            }
            // If toInt() throws here, the UI state already holds the new level, but the global
            // level and the file keep the old one.
            Mpc1001RemoteGlobals.debugLevel = debugLevel.toInt()
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateDebugLevel($newDebugLevel): Caught exception $e."
            )
        }
    }

    fun updateCheckCommandOrQuery(newCheckCommandOrQuery: String) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCheckCommandOrQuery($newCheckCommandOrQuery) called."
            )
        }
        // Text that fromString cannot map to a command is ignored, so the state keeps the last
        // valid command and handleCheck never receives InvalidCommand from this path.
        val tmpCommandOrQuery: Mpc1001Command = Mpc1001Command.fromString(newCheckCommandOrQuery.trim())
        if (tmpCommandOrQuery != Mpc1001Command.InvalidCommand) {
            _uiState.update { currentState ->
                currentState.copy(
                    checkCommandOrQuery = tmpCommandOrQuery
                )
            }
        }
    }

    fun updateCheckSendButtonStatus(newCheckButtonStatus: Boolean) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCheckSendButtonStatus($newCheckButtonStatus) called."
            )
        }
        // Set to true by onAction and back to false by handleCheck once its send has been
        // attempted; it works as a one-shot request flag between the UI and the loop.
        _uiState.update { currentState ->
            currentState.copy(
                checkSendButtonStatus = newCheckButtonStatus
            )
        }
    }

    fun updateOperateSendButtonStatus(newOperateSendButtonStatus: Boolean) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateOperateSendButtonStatus($newOperateSendButtonStatus) called."
            )
        }
        // Same one-shot flag for the Operate screen, cleared by handleOperate after its three
        // commands.
        _uiState.update { currentState ->
            currentState.copy(
                operateSendButtonStatus = newOperateSendButtonStatus
            )
        }
    }

    fun updateCh1Limit(newCh1Limit: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCh1Limit($newCh1Limit) called."
            )
        }
        try {
            // The limit is stored as filterFloat returns it, with no range check here. saveData
            // writes only the five connection and debug lines, so a channel value is not
            // persisted, although save=true still rewrites the file.
            val ch1Limit = filterFloat(inString = newCh1Limit.trim())
            _uiState.update { currentState ->
                currentState.copy(
                    ch1Limit = ch1Limit
                )
            }
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCh1Limit($newCh1Limit): Caught exception $e."
            )
        }
    }

    fun updateCh1Current(newCh1Current: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCh1Current($newCh1Current) called."
            )
        }
        try {
            val ch1Current = filterFloat(inString = newCh1Current.trim())
            _uiState.update { currentState ->
                currentState.copy(
                    ch1Current = ch1Current
                )
            }
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCh1Current($newCh1Current): Caught exception $e."
            )
        }
    }

    fun updateCh1Active(newCh1Active: String, save: Boolean = true) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCh1Active($newCh1Active) called."
            )
        }
        try {
            // String.toBoolean() gives true only for "true" in any letter case; any other text,
            // including empty, gives false and never throws, so the catch cannot fire for parsing.
            val ch1Active = newCh1Active.trim().toBoolean()
            _uiState.update { currentState ->
                currentState.copy(
                    ch1Active = ch1Active
                )
            }
            if (save) {
                saveData()
            }
        } catch (e: Exception) {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateCh1Active($newCh1Active): Caught exception $e."
            )
        }
    }

    fun updateTopLine(newTopLine: String) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateTopLine($newTopLine) called."
            )
        }
        _uiState.update { currentState ->
            currentState.copy(
                topLine = newTopLine
            )
        }
    }

    fun updateReceivedString(newReceivedString: String) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateReceivedString($newReceivedString) called."
            )
        }
        // The handlers clear this and the sent string before every send, so stale text from an
        // earlier command never stays beside a new one.
        _uiState.update { currentState ->
            currentState.copy(
                receivedString = newReceivedString
            )
        }
    }

    fun updateSentString(newSentString: String) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateSentString($newSentString) called."
            )
        }
        _uiState.update { currentState ->
            currentState.copy(
                sentString = newSentString
            )
        }
    }

    fun updateBottomLine(newBottomLine: String) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.updateBottomLine($newBottomLine) called."
            )
        }
        _uiState.update { currentState ->
            currentState.copy(
                bottomLine = newBottomLine
            )
        }
    }

    fun onAction(mpc1001UiAction: Mpc1001UiAction) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.onAction($mpc1001UiAction) called."
            )
        }
        // Only raises a flag; the actual I/O happens on the loop's next pass for that screen, up
        // to about a second later.
        when (mpc1001UiAction) {
            Mpc1001UiAction.OnCheckSendButtonPressed -> updateCheckSendButtonStatus(newCheckButtonStatus = true)
            Mpc1001UiAction.OnOperateSendButtonPressed -> updateOperateSendButtonStatus(newOperateSendButtonStatus = true)
        }
    }

    /**
     * Returns true only when the data directory is set, settings.txt exists and all five lines
     * were applied. It returns false when the directory is null, the file is missing or reading
     * throws.
     */
    fun loadData(): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001RemoteViewModel.loadData() called.")
        }
        val tmpDir = Mpc1001RemoteGlobals.myDataDir
        if (tmpDir != null) {
            try {
                val settingsFile = File(tmpDir, "settings.txt")
                if (settingsFile.exists()) {
                    if (Mpc1001RemoteGlobals.debugLevel >= 1) {
                        Log.d(Mpc1001RemoteGlobals.TAG, "loadData(): settingsFile = ${settingsFile.path}")
                    }
                    // One setting per line, in the order written by saveData():
                    settingsFile.bufferedReader().use { reader ->
                        updateHostName(newHostName = reader.readLine(), save = false)
                        // A file with fewer lines makes readLine() return null, which fails the
                        // non-null parameter check and lands in the catch below. Lines applied
                        // before that point stay in the state.
                        updateHostPort(newHostPort = reader.readLine(), save = false)
                        updateConnectTimeout(
                            newConnectTimeout = reader.readLine(),
                            save = false
                        )
                        updateResponseTimeout(
                            newResponseTimeout = reader.readLine(),
                            save = false
                        )
                        updateDebugLevel(
                            newDebugLevel = reader.readLine(),
                            save = false
                        )
                        if (Mpc1001RemoteGlobals.debugLevel >= 1) {
                            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001RemoteViewModel.loadData() succeeded.")
                        }
                        // Returning from inside the inline use block still closes the reader.
                        return true
                    }
                }
            } catch (e: Exception) {
                Log.e(
                    Mpc1001RemoteGlobals.TAG,
                    "Mpc1001RemoteViewModel.loadData(): Caught exception $e."
                )
                return false
            }
        } else {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.loadData(): myDataDir = null"
            )
            return false
        }
        // Reached only when the directory exists but settings.txt does not.
        return false
    }

    /**
     * writeText replaces the whole file with five newline-terminated lines in the order loadData
     * reads them: host name, port, connect timeout, response timeout, debug level. I/O errors are
     * not caught here, so they surface in the calling update method.
     */
    fun saveData() {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001RemoteViewModel.saveData() called.")
        }
        val tmpDir = Mpc1001RemoteGlobals.myDataDir
        if (tmpDir != null) {
            val settingsFile = File(tmpDir, "settings.txt")
            if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpc1001RemoteGlobals.TAG, "saveData(): settingsFile = ${settingsFile.path}")
            }
            settingsFile.writeText(
                "${uiState.value.hostName}\n" +
                "${uiState.value.hostPort}\n" +
                "${uiState.value.connectTimeout}\n" +
                "${uiState.value.responseTimeout}\n" +
                "${uiState.value.debugLevel}\n"
            )
        } else {
            Log.e(
                Mpc1001RemoteGlobals.TAG,
                "Mpc1001RemoteViewModel.saveData(): myDataDir = null"
            )
        }
    }

    /**
     * Called once for each loop pass while Operate is shown. It calls initialize() on every pass
     * and only logs the result, then acts only if the send flag is set.
     */
    suspend fun handleOperate() {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001RemoteViewModel.handleOperate() called.")
        }

        mpc1001ScpiState.mpc1001Client.apply {
            val initializeResult = initialize()
            if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                Log.d(
                    Mpc1001RemoteGlobals.TAG,
                    "Mpc1001RemoteViewModel.handleOperate(): initialize result: $initializeResult."
                )
            }

            if (uiState.value.operateSendButtonStatus) {
                // Send "Send" button was pressed:

                // Clear last sent and received strings:
                updateSentString(newSentString = "")
                updateReceivedString(newReceivedString = "")

                // The three CH1 commands are sent in a fixed order: limit, then current, then
                // output state. A failure is logged and does not stop the commands after it.
                if (!command(command = "${Mpc1001Command.Limit.command} CH1,${uiState.value.ch1Limit}")) {
                    Log.e(
                        Mpc1001RemoteGlobals.TAG,
                        "Mpc1001RemoteViewModel.handleOperate(): could not send command: ${Mpc1001Command.Limit.command}."
                    )
                }

                if (!command(command = "${Mpc1001Command.Current.command} CH1,${uiState.value.ch1Current}")) {
                    Log.e(
                        Mpc1001RemoteGlobals.TAG,
                        "Mpc1001RemoteViewModel.handleOperate(): could not send command: ${Mpc1001Command.Current.command}."
                    )
                }

                // The ON/OFF text carries its own leading space, so with ch1Active true the line
                // sent is the Outp command, a space, "CH1,", a space, then "ON".
                if (!command(command = "${Mpc1001Command.Outp.command} CH1," + if (uiState.value.ch1Active) { " ON" } else { " OFF" })) {
                    Log.e(
                        Mpc1001RemoteGlobals.TAG,
                        "Mpc1001RemoteViewModel.handleOperate(): could not send command: ${Mpc1001Command.Outp.command}."
                    )
                }

                // Cleared after all three attempts, whatever their results, so one press sends the
                // set exactly once.
                updateOperateSendButtonStatus(newOperateSendButtonStatus = false)
            }
        }

        // Leave loop?
        if (uiState.value.currentDestination != AppDestinations.OPERATE) {
            // Returning without the delay lets the loop switch to the new screen's handler at
            // once.
            return
        }

        // Sets the 1-second pace between passes while Operate stays visible.
        delay(1.seconds)
    }

    /**
     * The Check screen counterpart: it calls initialize() on every pass and sends only the single
     * selected command or query when its flag is set.
     */
    suspend fun handleCheck() {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001RemoteViewModel.handleCheck() called.")
        }

        mpc1001ScpiState.mpc1001Client.apply {
            val initializeResult = initialize()
            if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                Log.d(
                    Mpc1001RemoteGlobals.TAG,
                    "Mpc1001RemoteViewModel.handleCheck(): initialize result: $initializeResult."
                )
            }

            if (uiState.value.checkSendButtonStatus) {
                // Send "Send" button was pressed:

                // Clear last sent and received strings:
                updateSentString(newSentString = "")
                updateReceivedString(newReceivedString = "")

                // Send/receive according to command/query type:
                // The set commands that take channel arguments are refused on this screen and give
                // false. Queries go through query(), and Cls and Rst through command().
                val result: Boolean = when (uiState.value.checkCommandOrQuery) {
                    Mpc1001Command.InvalidCommand,
                    Mpc1001Command.Outp, Mpc1001Command.Current, Mpc1001Command.Limit ->
                    {
                        Log.e(
                            Mpc1001RemoteGlobals.TAG,
                            "Mpc1001RemoteViewModel.handleCheck(): invalid command or query ${uiState.value.checkCommandOrQuery.command}."
                        )
                        false
                    }
                    Mpc1001Command.Idn,
                    Mpc1001Command.SystemError, Mpc1001Command.Temp,
                    Mpc1001Command.OutpCh1Q, Mpc1001Command.CurrentCh1Q, Mpc1001Command.LimitCh1Q ->
                        query(command = uiState.value.checkCommandOrQuery)
                    Mpc1001Command.Cls, Mpc1001Command.Rst ->
                        command(command = uiState.value.checkCommandOrQuery)
                }
                // The result is only logged, and the flag below is cleared whether the send
                // succeeded or not, so a failed query is not retried until the next press.
                if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                    Log.d(
                        Mpc1001RemoteGlobals.TAG,
                        "Mpc1001RemoteViewModel.handleCheck(): command/query result: $result."
                    )
                }
                updateCheckSendButtonStatus(newCheckButtonStatus = false)
            }
        }

        // Leave loop?
        if (uiState.value.currentDestination != AppDestinations.CHECK) {
            return
        }

        delay(1.seconds)
    }

    /**
     * Unlike the other handlers, this has no early return, so every pass while Settings is shown
     * waits the full second, even right after a screen change.
     */
    suspend fun handleSettings() {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpc1001RemoteGlobals.TAG, "Mpc1001RemoteViewModel.handleSettings() called.")
        }

        val mpc1001Client = mpc1001ScpiState.mpc1001Client
        // Disconnects only when the client reports a live connection, so repeated passes on this
        // screen do nothing further to the client. The next Operate or Check pass calls
        // initialize() again.
        if (mpc1001Client.isConnected()) {
            val disconnectResult = mpc1001Client.disconnect()
            if (Mpc1001RemoteGlobals.debugLevel >= 4) {
                Log.d(
                    Mpc1001RemoteGlobals.TAG,
                    "Mpc1001RemoteViewModel.handleSettings(): disconnect result: $disconnectResult."
                )
            }
        }

        // Rewritten on every pass while Settings is shown; nothing in this class replaces it
        // afterwards.
        updateBottomLine(newBottomLine = "Connection will restart after Settings.")

        delay(1.seconds)
    }
}
