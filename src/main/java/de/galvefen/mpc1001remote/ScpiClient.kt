/*
 * Wraps a TCP socket for line-based text exchange with a remote host. connect opens the socket on
 * the IO dispatcher and sets up a Scanner for reading and a raw output stream for writing; send
 * writes strings as bytes; read fetches one line into receiveData. A boolean flag, not the
 * socket's own state, gates every operation and is cleared on disconnect or on any read failure.
 * Status messages go to the view model, so setViewModelOnScpiClient must be called before connect
 * or disconnect.
 */
package de.galvefen.mpc1001remote

import android.util.Log
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.NoSuchElementException
import java.util.Scanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class ScpiClient {

    /**
     * Set true only after the socket, reader and writer have all been assigned in connect, so the
     * lateinit fields are initialized whenever this is true.
     */
    private var socketConnected = false
    private lateinit var clientSocket: Socket
    private lateinit var clientReader: Scanner
    private lateinit var clientWriter: OutputStream
    lateinit var viewModel: Mpc1001RemoteViewModel
    var localHostAddress = ""
    /**
     * Holds the last line read, without its line terminator. It is cleared at the start of
     * connect, disconnect and each read, so it is empty after a failed read.
     */
    var receiveData: String = ""

    fun setViewModelOnScpiClient(vm: Mpc1001RemoteViewModel) {
        if (Mpc1001RemoteGlobals.debugLevel >= 3)
            Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.setViewModelOnScpiClient($vm) called.")
        viewModel = vm
    }

    open fun isConnected(): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3)
            Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.isConnected() called.")
        return socketConnected
    }

    open suspend fun connect(hostName: String, hostPort: Int, connectTimeout: Int, responseTimeout: Int): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3)
            Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.connect($hostName, $hostPort, $connectTimeout, $responseTimeout) called.")
        // Refuses a second connect while connected, so an open socket is not overwritten.
        if (isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.connect(): Connection is already active.")
            return false
        }
        if (hostName.isEmpty()) {
            viewModel.updateBottomLine("Please enter a valid hostname.")
            return false
        }
        receiveData = ""
        try {
            clientSocket = Socket()
            if (Mpc1001RemoteGlobals.debugLevel >= 4) Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.connect() - Trying to connect to $hostName.")
            withContext(Dispatchers.IO) {
                // Timeouts are given in seconds.
                clientSocket.connect(InetSocketAddress(hostName, hostPort), 1000 * connectTimeout)
                // For example, a responseTimeout of 5 gives a 5000 ms read timeout; a read that
                // blocks longer than that ends in an exception, which readInternal treats as a
                // disconnect.
                clientSocket.soTimeout = 1000 * responseTimeout
                clientReader = Scanner(clientSocket.getInputStream())
                clientWriter = clientSocket.getOutputStream()
            }
            if (Mpc1001RemoteGlobals.debugLevel >= 4) Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.connect() - Connection to $hostName succeeded.")
            socketConnected = true
            // The local address is looked up only on the first successful connect; a null result
            // is stored as "<unknown>".
            if (localHostAddress.isEmpty()) localHostAddress = getLocalIpAddressV4() ?: "<unknown>"
            viewModel.updateBottomLine("Connected to $hostName.")
            return true
        } catch (e: Exception) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.connect(): Caught exception $e.")
            withContext(Dispatchers.IO) {
                clientSocket.close()
            }
        }
        socketConnected = false
        viewModel.updateBottomLine("Could not connect to $hostName.")
        return false
    }

    open suspend fun disconnect(): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3)
            Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.disconnect() called.")
        if (!isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.disconnect() - Error: Connection is not active.")
            return false
        }
        receiveData = ""
        try {
            withContext(Dispatchers.IO) {
                clientSocket.close()
            }
            if (Mpc1001RemoteGlobals.debugLevel >= 4) Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.disconnect() - Disconnection succeeded.")
            // The flag is cleared only after close succeeds; if close throws, the client still
            // reports itself connected.
            socketConnected = false
            viewModel.updateBottomLine("Connection is closed.")
            return true
        } catch (e: Exception) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.disconnect(): Caught exception $e.")
            return false
        }
    }

    /**
     * Blocking call that read runs on Dispatchers.IO. It returns InputReceived with the line in
     * receiveData, UnspecificError when the flag is false, and Disconnected, after closing the
     * socket and clearing the flag, on any exception.
     */
    internal fun readInternal(): ScpiEvent {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.readInternal() called.")
        receiveData = ""
        if (!isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.readInternal() - Socket is not connected.")
            return ScpiEvent.UnspecificError
        }

        // Socket.isConnected stays true after the peer closes, so a peer closure instead shows up
        // as an exception from nextLine below.
        if (!clientSocket.isConnected) {
            clientSocket.close()
            socketConnected = false
            return ScpiEvent.Disconnected
        }

        try {
            // nextLine blocks until a full line arrives, the stream ends or soTimeout expires.
            receiveData = clientReader.nextLine() ?: ""
            return ScpiEvent.InputReceived
        } catch(e: NoSuchElementException) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.readInternal(): Caught exception $e.")
            clientSocket.close()
            socketConnected = false
            return ScpiEvent.Disconnected
        } catch(e: IndexOutOfBoundsException) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.readInternal(): Caught exception $e.")
            clientSocket.close()
            socketConnected = false
            return ScpiEvent.Disconnected
        } catch(e: Exception) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.readInternal(): Caught exception $e.")
            clientSocket.close()
            socketConnected = false
            return ScpiEvent.Disconnected
        }
    }

    open suspend fun read(): ScpiEvent {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.read() called.")
        if (!isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.read() - Error: Socket is not connected.")
            return ScpiEvent.UnspecificError
        }
        // The blocking read is moved off the caller's thread.
        return withContext(Dispatchers.IO) { readInternal() }
    }

    open suspend fun send(data: String): Boolean {
        if (Mpc1001RemoteGlobals.debugLevel >= 3) Log.d(Mpc1001RemoteGlobals.TAG, "ScpiClient.send() called.")
        if (!isConnected()) {
            Log.e(Mpc1001RemoteGlobals.TAG, "ScpiClient.send() - Error: Socket is not connected.")
            return false
        }
        withContext(Dispatchers.IO) {
            // Bytes use the platform default charset, and no line terminator is added, so callers
            // must append their own newline. Exceptions from write propagate to the caller.
            clientWriter.write(data.toByteArray())
        }
        return true
    }
}
