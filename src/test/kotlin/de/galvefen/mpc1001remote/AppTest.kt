package de.galvefen.mpc1001remote

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opens the app before each test (and the launcher) and closes it after; they act through app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    val app = AppDriver(rule)

    @Before
    fun startApp() = app.start()

    @After
    fun closeApp() = app.close()
}
