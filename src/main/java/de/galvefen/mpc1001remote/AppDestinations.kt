/*
 * Defines the three navigation destinations, each with its label and icon resource.
 */
package de.galvefen.mpc1001remote

enum class AppDestinations(
    val label: String,
    val icon: Int,
) {
    OPERATE("Operate", R.drawable.ic_operate),
    CHECK("Check", R.drawable.ic_check),
    SETTINGS("Settings", R.drawable.ic_settings),
}
