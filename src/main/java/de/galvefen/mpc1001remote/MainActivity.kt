/*
 * Hosts the activity and the Compose screens of the remote-control app. onCreate fills shared
 * globals (device serial, screen orientation, data directory), loads the activity-scoped view
 * model's data and only then sets the content. Mpc1001RemoteApp reads that same view model's UI
 * state, draws one navigation item per AppDestinations entry and shows the screen for the current
 * destination. Clicks go back through the view model, so its state flow alone decides the
 * selection. The remaining composables are framed text boxes that share one border, padding and
 * clip recipe and differ in colors, style and layout.
 */
package de.galvefen.mpc1001remote

import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import de.galvefen.mpc1001remote.ui.theme.boxBorder
import de.galvefen.mpc1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpc1001remote.ui.theme.receivedWidth
import de.galvefen.mpc1001remote.ui.theme.screenOrientation
import de.galvefen.mpc1001remote.ui.theme.sentWidth
import de.galvefen.mpc1001remote.ui.theme.textPadding
import de.galvefen.mpc1001remote.ui.theme.bottomStyle
import de.galvefen.mpc1001remote.ui.theme.receivedStyle
import de.galvefen.mpc1001remote.ui.theme.screenTitleStyle
import de.galvefen.mpc1001remote.ui.theme.sentStyle
import de.galvefen.mpc1001remote.ui.theme.topStyle

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lifecycle logging starts at debugLevel 1, which the default in Mpc1001RemoteGlobals
        // already meets.
        if (Mpc1001RemoteGlobals.debugLevel >= 1) { Log.d(Mpc1001RemoteGlobals.TAG, "MainActivity.onCreate() called.") }
        enableEdgeToEdge()
        // Keeps the display on while this window is visible, so the remote stays usable without
        // the screen timing out.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Stores the device's ANDROID_ID from secure settings in place of the placeholder default,
        // overwriting it on every creation.
        Mpc1001RemoteGlobals.serialNumber = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        // A change of orientation recreates the activity, so this follows the configuration.
        screenOrientation = resources.configuration.orientation

        // Set before the view model loads its data, so anything run from loadData can already see
        // the directory.
        Mpc1001RemoteGlobals.myDataDir = applicationContext.dataDir
        if (Mpc1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpc1001RemoteGlobals.TAG, "MainActivity.onCreate(): dataDir = ${Mpc1001RemoteGlobals.myDataDir?.path}")
        }

        // A ViewModelProvider scoped to this activity returns the same instance that viewModel()
        // yields later inside setContent, so the data loaded here is what the UI reads. The
        // instance survives recreation on rotation, but loadData runs again on each onCreate.
        val viewModel = ViewModelProvider(this)[Mpc1001RemoteViewModel::class.java]
        viewModel.loadData()

        setContent {
            Mpc1001RemoteApp()
        }
    }
}

@Composable
fun Mpc1001RemoteApp() {
    // Resolves to the activity-scoped view model created in onCreate, because the composition's
    // ViewModelStoreOwner is the activity.
    val mpc1001RemoteViewModel: Mpc1001RemoteViewModel = viewModel()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new state recomposes both the navigation and the shown screen.
    val uiState by mpc1001RemoteViewModel.uiState.collectAsStateWithLifecycle()
    // Landscape gets a side rail, and every other value gets a bottom bar, including portrait and
    // undefined orientations. Example: ORIENTATION_PORTRAIT takes the else branch.
    val layoutType = if (screenOrientation.equals(Configuration.ORIENTATION_LANDSCAPE)) {
        NavigationSuiteType.NavigationRail
    } else {
        NavigationSuiteType.NavigationBar
    }

    NavigationSuiteScaffold(
        navigationSuiteItems = {
            AppDestinations.entries.forEach {
                item(
                    icon = {
                        Icon(
                            painterResource(it.icon),
                            contentDescription = it.label
                        )
                    },
                    label = { Text(it.label) },
                    selected = it == uiState.currentDestination,
                    onClick = { mpc1001RemoteViewModel.updateCurrentDestination(it) }
                )
            }
        },
        layoutType = layoutType
    ) {
        // innerPadding carries the insets that edge-to-edge drawing leaves to the content, and
        // each screen applies it through its modifier.
        Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
            when (uiState.currentDestination) {
                // The when covers every AppDestinations entry, so a new entry needs its own branch
                // here to compile.
                AppDestinations.OPERATE -> OperateUI(modifier = Modifier.padding(innerPadding))
                AppDestinations.CHECK -> CheckUI(modifier = Modifier.padding(innerPadding))
                AppDestinations.SETTINGS -> SettingsUI(modifier = Modifier.padding(innerPadding))
            }
        }
    }
}

@Composable
fun TopText(state: String) {
    // Modifier order matters here. The border is drawn around the full width, and padding then
    // insets the rest. Clip and background apply only to the inset area, which leaves a
    // textPadding gap between the border and the fill. Moving background before padding would fill
    // up to the border.
    Text(
        text = state, modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.primary),
        color = MaterialTheme.colorScheme.onPrimary,
        style = topStyle
    )
}

@Composable
fun ScreenTitleText(state: String) {
    // Uses the same frame as TopText, but fills it with the secondary colors and uses the title
    // style.
    Text(
        text = state, modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.secondary),
        color = MaterialTheme.colorScheme.onSecondary,
        style = screenTitleStyle
    )
}

@Composable
fun ReceivedText(state: String) {
    // A Row puts a fixed-width label beside the value, so every received line starts its value at
    // the same offset. The value text takes the remaining width and wraps inside it.
    Row(
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.secondary),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Received:",
            modifier = Modifier.width(receivedWidth),
            color = MaterialTheme.colorScheme.onSecondary,
            style = receivedStyle
        )
        Text(
            text = state,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSecondary,
            style = receivedStyle
        )
    }
}

@Composable
fun SentText(state: String) {
    // Mirrors ReceivedText with the Sent label, sentWidth and sentStyle. The sent and received
    // rows line up only if sentWidth equals receivedWidth.
    Row(
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.secondary),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Sent:",
            modifier = Modifier.width(sentWidth),
            color = MaterialTheme.colorScheme.onSecondary,
            style = sentStyle
        )
        Text(
            text = state,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSecondary,
            style = sentStyle
        )
    }
}

@Composable
fun BottomText(state: String) {
    // Uses the same frame and primary colors as TopText and differs only in bottomStyle.
    Text(
        text = state, modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.primary),
        color = MaterialTheme.colorScheme.onPrimary,
        style = bottomStyle

    )
}
