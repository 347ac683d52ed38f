/*
 * Draws the Check screen, where one command or query from a fixed list is chosen and sent to the
 * device. The screen reads the shared Mpc1001RemoteViewModel's uiState as Compose state, so each
 * change the model makes (the chosen entry, the button status, the sent and received text, the
 * status lines) recomposes it. Picking a row calls updateCheckCommandOrQuery with that entry's
 * text, and Send passes OnCheckSendButtonPressed to onAction. Any result comes back only through
 * the state, never as a return value. The column scrolls, so it fits short displays.
 */
package de.galvefen.mpc1001remote

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpc1001remote.ui.theme.Mpc1001RemoteTheme
import de.galvefen.mpc1001remote.ui.theme.boxBorder
import de.galvefen.mpc1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.sentStyle
import de.galvefen.mpc1001remote.ui.theme.settingsColumnWidth
import de.galvefen.mpc1001remote.ui.theme.textPadding

@Composable
fun CheckUI(
    modifier: Modifier = Modifier
) {
    // viewModel() returns the model kept by the nearest ViewModelStoreOwner rather than a new one
    // on each recomposition, so every screen under that owner works on the same state.
    val model: Mpc1001RemoteViewModel = viewModel()
    // Collection pauses while the lifecycle is below STARTED; on return the screen shows the
    // latest state, not each step it missed.
    val state by model.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Strings are trimmed only for display, so the state keeps them exactly as the model set
        // them.
        TopText(state.topLine.trim())
        ScreenTitleText("MPC1001 Remote Check")
        Spacer(Modifier.weight(0.25f))
        // One entry for each command or query that may be sent from here; the chosen one is
        // marked, and choosing hands the entry's text to the model.
        Column(
            modifier = Modifier
                .border(width = boxBorder, color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(
                    boxRoundedCorners))
                .width(settingsColumnWidth)
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary)
        ) {
            // Only entries with checkMode set are offered, in enum declaration order. The mark
            // compares enum entries, but a click passes entry.text, so the mark moves only once
            // the model stores this same entry again.
            Mpc1001Command.entries.filter { it.checkMode }.forEach { entry ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = entry == state.checkCommandOrQuery,
                            onClick = { model.updateCheckCommandOrQuery(entry.text) },
                            role = Role.RadioButton
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With onClick null the Row's selectable takes every click, so the whole row
                    // is one target. Both colours are onSecondary because the box is filled with
                    // secondary.
                    RadioButton(
                        selected = entry == state.checkCommandOrQuery,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(
                            selectedColor = MaterialTheme.colorScheme.onSecondary,
                            unselectedColor = MaterialTheme.colorScheme.onSecondary
                        )
                    )
                    // Uses sentStyle, the style defined for sent text.
                    Text(text = entry.text, color = MaterialTheme.colorScheme.onSecondary, style = sentStyle)
                }
            }
        }
        // The same button as on Operate; the model sends on its next pass.
        OperateSendButton(state.checkSendButtonStatus, onPressed = {
            model.onAction(Mpc1001UiAction.OnCheckSendButtonPressed)
        })
        Spacer(Modifier.weight(0.25f))
        // CheckTest reads the line that follows "Received:" on this screen as the device's reply.
        SentText(state.sentString.trim())
        ReceivedText(state.receivedString.trim())
        BottomText(state.bottomLine.trim())
    }
}

/**
 * Wrapped in the app theme so that MaterialTheme.colorScheme resolves here as it does in the app.
 */
@Preview(showBackground = true)
@Composable
fun CheckUIPreview() {
    Mpc1001RemoteTheme {
        CheckUI()
    }
}
