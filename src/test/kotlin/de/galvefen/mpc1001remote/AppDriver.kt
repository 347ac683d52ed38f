package de.galvefen.mpc1001remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Plays the device's and the user's part around MainActivity under Robolectric: gives the device
 * an ANDROID_ID (Robolectric has none), opens the app, keeps its clock in step with real time and
 * acts as a user would. The launcher and the tests drive the app through it.
 */
class AppDriver(private val rule: ComposeTestRule) {
    /**
     * Null before start(); close() and shot() then do nothing.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private var lastTick = System.nanoTime()

    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Written before the launch, so the activity finds it from its first read.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        wait(0.1)
    }

    /** Closes the app and opens it again: a new activity and view model on the same data dir. */
    fun restart() {
        scenario?.close()
        start()
    }

    fun close() {
        scenario?.close()
    }

    /** Lets the app run as long, in small steps, so that its socket work on IO threads goes on. */
    fun wait(seconds: Double) {
        // The main looper is paused under Robolectric. Each step moves its clock by the real time
        // passed since the last step, so posted delays fire in step with the socket threads. The
        // loop runs at least once: wait(0.0) still takes one 20 ms step.
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        do {
            Thread.sleep(20)
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastTick))
            lastTick = now
        } while (now < end)
        rule.waitForIdle()
    }

    /** Waits until the screen shows text, at most seconds long; true when it does. */
    fun waitFor(text: String, seconds: Double = 15.0): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        // Whole-line match against screenTexts(), so "Check" does not match "(*) Check".
        while (text !in screenTexts()) {
            if (System.nanoTime() > end) return false
            wait(0.1)
        }
        return true
    }

    fun tap(text: String) {
        val node = rule.onAllNodesWithText(text)[0]
        // performScrollTo fails on a node with no scrollable ancestor, hence the check.
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
        wait(0.2)
    }

    fun type(label: String, text: String) {
        // hasText also matches a field's label. The whole content is replaced, so onValueChange
        // sees the full new text in one call.
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        wait(0.2)
    }

    fun switch() {
        // onNode needs exactly one toggleable node on screen; it fails if there are none or
        // several.
        rule.onNode(isToggleable()).performClick()
        wait(0.2)
    }

    /** The texts on the screen, top to bottom: a field as "Label: value", a switch as [x] or [ ], a chosen entry as (*). */
    fun screenTexts(): List<String> {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            val config = node.config
            val texts = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ")
            val editable = config.getOrNull(SemanticsProperties.EditableText)
            val selected = config.getOrNull(SemanticsProperties.Selected)
            val toggle = config.getOrNull(SemanticsProperties.ToggleableState)
            // Order matters: a text field also carries Text, so editable is tested first.
            when {
                editable != null -> lines += "$texts: $editable"
                selected != null -> lines += (if (selected) "(*) " else "( ) ") + texts
                toggle != null -> lines += (if (toggle == ToggleableState.On) "[x] " else "[ ] ") + texts
                texts.isNotEmpty() -> lines += texts
            }
            // In the merged tree, a merging node's children are not listed again, so a radio row
            // gives one line.
            node.children.forEach(::walk)
        }
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::walk)
        return lines
    }

    /** Writes a PNG of the screen (with Robolectric's native graphics). */
    fun shot(file: File) {
        scenario?.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
