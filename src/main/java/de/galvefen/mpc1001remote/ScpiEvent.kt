package de.galvefen.mpc1001remote

/**
 * What ScpiClient.read() found on the socket.
 */
enum class ScpiEvent {
    /**
     * Add new values last if ordinal() is ever stored.
     */
    NoEvent,
    UnspecificError,
    Connected,
    Disconnected,
    InputReceived,
}
