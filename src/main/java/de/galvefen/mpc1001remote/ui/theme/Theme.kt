package de.galvefen.mpc1001remote.ui.theme

import android.content.res.Configuration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable

/**
 * The orientation of the current configuration, set by MainActivity.onCreate();
 * Configuration.ORIENTATION_LANDSCAPE gives the side rail.
 */
var screenOrientation: Int = Configuration.ORIENTATION_UNDEFINED

/**
 * No colour scheme is given, so the primary, secondary and onSecondary colours the screens use are
 * MaterialTheme's defaults.
 */
@Composable
fun Mpc1001RemoteTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}

/**
 * Text fields sit on the secondary colour, like the rows around them, so their text and label
 * use onSecondary.
 */
@Composable
fun MyTextFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = MaterialTheme.colorScheme.secondary,
    unfocusedContainerColor = MaterialTheme.colorScheme.secondary,
    focusedTextColor = MaterialTheme.colorScheme.onSecondary,
    unfocusedTextColor = MaterialTheme.colorScheme.onSecondary,
    focusedLabelColor = MaterialTheme.colorScheme.onSecondary,
    unfocusedLabelColor = MaterialTheme.colorScheme.onSecondary,
    focusedPlaceholderColor = MaterialTheme.colorScheme.onSecondary,
    unfocusedPlaceholderColor = MaterialTheme.colorScheme.onSecondary,
)
