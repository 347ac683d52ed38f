/*
 * Draws the Settings screen: five single-line fields for host name, port, both timeouts and debug
 * level. Each field shows its value from the model's state and sends every edit to the matching
 * update method. Because the fields are controlled, they show what the model stored after
 * filtering, not the raw keystrokes. SettingsTextField is the shared field and uses a number
 * keyboard unless told otherwise; only the host name asks for a URI keyboard. The status lines
 * above and below come from the same state.
 */
package de.galvefen.mpc1001remote

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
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
import de.galvefen.mpc1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.textFieldStyle
import de.galvefen.mpc1001remote.ui.theme.textPadding

@Composable
fun SettingsUI(
    modifier: Modifier = Modifier
) {
    // As on Check, the model comes from viewModel(), so the values edited here live in that
    // model's uiState.
    val model: Mpc1001RemoteViewModel = viewModel()
    val state by model.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopText(state.topLine.trim())
        ScreenTitleText("MPC1001 Remote Settings")
        Spacer(Modifier.weight(0.25f))
        // Each update filters what is typed and saves settings.txt at once; text that a filter
        // refuses leaves the old value in the state, and so in the field.
        SettingsTextField("Host Name", state.hostName, KeyboardType.Uri) { data -> model.updateHostName(data) }
        // The keyboard type is only a hint. A number keyboard can still yield text such as 50x5,
        // which the model must refuse; SettingsTest covers that case.
        SettingsTextField("Host Port", state.hostPort) { data -> model.updateHostPort(data) }
        SettingsTextField("Connect Timeout", state.connectTimeout) { data -> model.updateConnectTimeout(data) }
        SettingsTextField("Response Timeout", state.responseTimeout) { data -> model.updateResponseTimeout(data) }
        // SettingsTest checks that typing here sets Mpc1001RemoteGlobals.debugLevel at once.
        SettingsTextField("Debug Level", state.debugLevel) { data -> model.updateDebugLevel(data) }
        Spacer(Modifier.weight(0.25f))
        BottomText(state.bottomLine.trim())
    }
}

/**
 * A controlled field as on the Operate screen: it shows value and hands every change to
 * onValueChange.
 */
@Composable
fun SettingsTextField(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Number,
    onValueChange: (String) -> Unit,
) {
    // Modifier order matters here. The 2 dp border is drawn first, then 4 dp of padding, then a
    // clip to 6 dp corners and the secondary fill. That way the fill sits inset inside the border,
    // with a smaller curve than the border's 8 dp.
    TextField(
        modifier = Modifier
            .border(width = boxBorder, color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(
                boxRoundedCorners))
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.secondary),
        value = value,
        onValueChange = onValueChange,
        readOnly = false,
        textStyle = textFieldStyle,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        maxLines = 1,
        colors = MyTextFieldColors()
    )
}

/**
 * Shows the screen in the app theme, with the model's state as it starts.
 */
@Preview(showBackground = true)
@Composable
fun SettingsUIPreview() {
    Mpc1001RemoteTheme {
        SettingsUI()
    }
}
