/*
 * Tests the first screen and the navigation. At start the screen shows the top line and the
 * Operate title, and all three destinations appear as selectable items. Tapping an item changes
 * both the title and the marked item. Placement is judged from bounds: in portrait the items share
 * a top edge and run left to right, and in landscape they share a left edge and run top to bottom.
 */
package de.galvefen.mpc1001remote

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class MainActivityTest : AppTest() {
    /**
     * Root-relative bounds, one per destination in enum order, so items 0 and 1 are the first two
     * destinations.
     */
    private fun navigationItems(): List<Rect> =
        AppDestinations.entries.map { rule.onAllNodesWithText(it.label)[0].fetchSemanticsNode().boundsInRoot }

    @Test
    fun startShowsOperateWithTopLineAndABottomBar() {
        val texts = app.screenTexts()
        assertEquals("MPC1001 Remote v1.0 by Alex Example (c) 2026", texts[0])
        assertEquals("MPC1001 Remote Operation", texts[1])
        assertTrue(texts.containsAll(listOf("(*) Operate", "( ) Check", "( ) Settings")))
        val items = navigationItems()
        assertTrue(items.all { it.top == items[0].top } && items[0].left < items[1].left)
    }

    @Test
    fun tappingAnItemSwitchesTheScreen() {
        app.tap("Check")
        assertTrue("MPC1001 Remote Check" in app.screenTexts() && "(*) Check" in app.screenTexts())
        app.tap("Settings")
        assertTrue("MPC1001 Remote Settings" in app.screenTexts() && "(*) Settings" in app.screenTexts())
        app.tap("Operate")
        assertTrue("MPC1001 Remote Operation" in app.screenTexts())
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeGetsASideRail() {
        val items = navigationItems()
        assertTrue(items.all { it.left == items[0].left } && items[0].top < items[1].top)
    }
}
