package de.galvefen.mpc1001remote

/**
 * Everything the screens show. The settings and channel values are kept as the text typed; the
 * defaults are those of a new install: no host name until the user gives one in Settings, the
 * SCPI socket port and timeouts in seconds.
 */
data class Mpc1001UiState(
    val currentDestination: AppDestinations = AppDestinations.OPERATE,
    val hostName: String = "",
    val hostPort: String = "5025",
    val connectTimeout: String = "5",
    val responseTimeout: String = "5",
    val debugLevel: String = "1",
    val checkCommandOrQuery: Mpc1001Command = Mpc1001Command.Idn,
    val checkSendButtonStatus: Boolean = false,
    val operateSendButtonStatus: Boolean = false,
    val ch1Limit: String = "0",
    val ch1Current: String = "0",
    val ch1Active: Boolean = false,
    val topLine: String = "",
    val sentString: String = "",
    val receivedString: String = "",
    val bottomLine: String = "",
)
