package de.galvefen.mpc1001remote

/**
 * The view model's side of the device connection: the one client that all screens share.
 */
class Mpc1001ScpiState(
    val mpc1001Client: Mpc1001Client = Mpc1001Client(),
)
