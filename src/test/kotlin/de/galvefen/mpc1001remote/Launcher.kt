package de.galvefen.mpc1001remote

import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs MainActivity in Robolectric, the app's host here, and reads the user's actions
 * from standard input, one a line, printing the texts on the screen after each:
 * tap TEXT, type LABEL=TEXT, switch, wait SECONDS, restart, shot FILE.
 * ./start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    @Test
    fun run() {
        show("start")
        generateSequence(::readLine).map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            val (action, argument) = (line.split(" ", limit = 2) + "").take(2)
            try {
                when (action) {
                    "tap" -> app.tap(argument)
                    "type" -> argument.split("=", limit = 2).let { app.type(it[0], it.getOrElse(1) { "" }) }
                    "switch" -> app.switch()
                    "wait" -> app.wait(argument.toDouble())
                    "restart" -> app.restart()
                    "shot" -> app.shot(File(argument))
                    else -> println("Unknown action: $action")
                }
            } catch (e: Throwable) {
                println("Could not $line: ${e.message?.lineSequence()?.first()}")
            }
            show(line)
        }
    }

    private fun show(action: String) {
        println("--- $action")
        app.screenTexts().forEach(::println)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs as a JUnit test so that the Robolectric runner and AppTest's @Before and @After
            // apply.
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
