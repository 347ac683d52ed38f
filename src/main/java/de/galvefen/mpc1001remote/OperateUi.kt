/*
 * Builds the operation screen of the remote: a scrollable column shows status lines, a title,
 * channel 1 controls and the last sent and received strings, all read from the view model's UI
 * state. Edits in the two text fields and the switch go straight to the view model's update
 * methods, and pressing Send raises an action on the same model. Each composable collects uiState,
 * so the screen recomposes whenever the model emits a new state, and the controls show only what
 * the model has stored.
 */
package de.galvefen.mpc1001remote

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpc1001remote.ui.theme.Mpc1001RemoteTheme
import de.galvefen.mpc1001remote.ui.theme.MyTextFieldColors
import de.galvefen.mpc1001remote.ui.theme.boxBorder
import de.galvefen.mpc1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.buttonPadding
import de.galvefen.mpc1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.sentStyle
import de.galvefen.mpc1001remote.ui.theme.settingsColumnWidth
import de.galvefen.mpc1001remote.ui.theme.settingsTextPadding
import de.galvefen.mpc1001remote.ui.theme.settingsTextWidth
import de.galvefen.mpc1001remote.ui.theme.textFieldStyle
import de.galvefen.mpc1001remote.ui.theme.textPadding

@Composable
fun OperateUI(
    modifier: Modifier = Modifier
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, and this same
    // object is handed to ChannelOperation, so both read and write one shared state.
    val model: Mpc1001RemoteViewModel = viewModel()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // emitted in the background is picked up when the screen becomes visible again.
    val state by model.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each displayed string is trimmed, so leading or trailing whitespace or line breaks held
        // in the model add no blank space to the layout.
        TopText(state.topLine.trim())
        ScreenTitleText("MPC1001 Remote Operation")
        Spacer(Modifier.weight(0.25f))
        ChannelOperation(model)
        Spacer(Modifier.weight(0.25f))
        SentText(state.sentString.trim())
        ReceivedText(state.receivedString.trim())
        BottomText(state.bottomLine.trim())
    }
}

@Composable
fun ChannelOperation(
    model: Mpc1001RemoteViewModel,
) {
    // Collecting the flow here as well lets this composable recompose on its own when the channel
    // values change.
    val state by model.uiState.collectAsStateWithLifecycle()

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Modifier order matters: the border is drawn at the full size, then padding insets the
        // content, so the clip and background cover only the inner area and leave a gap inside the
        // border.
        TextField(
            modifier = Modifier
                .border(width = boxBorder, color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(
                    boxRoundedCorners))
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            value = state.ch1Limit,
            onValueChange = { data -> model.updateCh1Limit(data) },
            readOnly = false,
            textStyle = textFieldStyle,
            label = { Text("Channel 1 Limit") },
            placeholder = { Text("Limit") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            maxLines = 1,
            colors = MyTextFieldColors()
        )

        TextField(
            modifier = Modifier
                .border(width = boxBorder, color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(
                    boxRoundedCorners))
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            value = state.ch1Current,
            onValueChange = { data -> model.updateCh1Current(data) },
            readOnly = false,
            textStyle = textFieldStyle,
            label = { Text("Channel 1 Current") },
            placeholder = { Text("Current") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            maxLines = 1,
            colors = MyTextFieldColors()
        )

        // The width is set before padding, so settingsColumnWidth is the outer width and the
        // padding is taken from inside it.
        Row(
            modifier = Modifier
                .border(width = boxBorder, color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(
                    boxRoundedCorners))
                .width(settingsColumnWidth)
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier
                    .padding(settingsTextPadding)
                    .width(settingsTextWidth),
                text = "Output Enable",
                color = MaterialTheme.colorScheme.onSecondary,
                style = sentStyle
            )
            Switch(
                checked = state.ch1Active,
                onCheckedChange = {data -> model.updateCh1Active(data.toString()) }
            )
        }

        OperateSendButton(state.operateSendButtonStatus, onPressed = {
            if (Mpc1001RemoteGlobals.debugLevel > 3)  Log.d(Mpc1001RemoteGlobals.TAG, "OperateSendButton.onPressed() started.")
            model.onAction(Mpc1001UiAction.OnOperateSendButtonPressed)
            if (Mpc1001RemoteGlobals.debugLevel > 3)  Log.d(Mpc1001RemoteGlobals.TAG, "OperateSendButton.onPressed() ended.")
        })

    }
}

@Composable
fun OperateSendButton(state: Boolean, onPressed: () -> Unit) {
    OutlinedButton(
        modifier = Modifier.padding(buttonPadding),
        onClick = { onPressed() },
        colors = if (state) ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer) else
                ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
    ) {
        Text("Send")
    }
}

@Preview(showBackground = true)
@Composable
fun OperateUIPreview() {
    // The preview wraps the screen in the app theme; OperateUI still obtains its own view model
    // through viewModel().
    Mpc1001RemoteTheme {
        OperateUI()
    }
}
