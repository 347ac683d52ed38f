package de.galvefen.mpc1001remote

/**
 * User actions that the screens hand to Mpc1001RemoteViewModel.onAction().
 */
enum class Mpc1001UiAction {
    /**
     * One value per Send button; CheckUI hands over the first.
     */
    OnCheckSendButtonPressed,
    OnOperateSendButtonPressed,
}
