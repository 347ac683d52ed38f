/*
 * Holds the text styles and sizes shared by the screens: sp for text and dp for layout. A box
 * draws a 2 dp border with 8 dp corners, pads 4 dp and clips to 6 dp, so the inner fill's curve
 * sits inside the outer one.
 */
package de.galvefen.mpc1001remote.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val topStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
val screenTitleStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
val sentStyle = TextStyle(fontSize = 16.sp)
val receivedStyle = TextStyle(fontSize = 16.sp)
val bottomStyle = TextStyle(fontSize = 14.sp, textAlign = TextAlign.Center)
val textFieldStyle = TextStyle(fontSize = 18.sp)

val boxBorder = 2.dp
val boxRoundedCorners = 8.dp
val clipRoundedCorners = 6.dp
val textPadding = 4.dp
val buttonPadding = 8.dp
// Equal, so that the Sent and Received rows line up.
val sentWidth = 90.dp
val receivedWidth = 90.dp
/**
 * Width of the command list box on Check.
 */
val settingsColumnWidth = 300.dp
val settingsTextPadding = 8.dp
val settingsTextWidth = 200.dp
