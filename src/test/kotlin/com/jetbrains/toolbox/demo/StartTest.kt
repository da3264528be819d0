/*
 * Starts the program over a new temporary data directory and checks two start-up behaviours: a
 * fresh directory opens on onboarding, and a window that is closed and shown again still answers
 * its hotkeys. The first test renders the window content straight into the compose rule, hosted by
 * windowWithoutFrame. The second test drives real AWT frames and polls with waitUntil between
 * steps, because closing, reshowing and key handling finish on other threads. windowWithoutFrame
 * is also used by the other test classes to host content without a native window.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey
import java.awt.Component
import java.awt.Container
import java.awt.Frame
import java.awt.event.KeyEvent as AwtKeyEvent
import java.awt.event.WindowEvent
import java.nio.file.Files
import javax.swing.SwingUtilities
import navigation.Screen
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class StartTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit 4 creates one instance per test, so every test gets its own empty directory.
     */
    private val dataDir = Files.createTempDirectory("start-test")

    @Test
    fun freshDataDirectoryStartsWithOnboarding() {
        val toolbox = createToolboxWindow(dataDir)
        // Screen.Main is requested, yet Onboarding is expected, so the state of the fresh
        // directory decides the first page.
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, windowWithoutFrame()) }
        rule.onNodeWithTag("Onboarding").assertExists()
    }

    /**
     * Polls every 100 ms and fails by assertion once 10 seconds pass without the condition
     * holding.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(100) }
    }

    /**
     * Flattens an AWT component tree depth-first, parent before children. A component that is not
     * a container contributes only itself.
     */
    private fun components(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap(::components) ?: emptyList())

    @Test
    fun aWindowClosedAndShownAgainWithinTheReuseTimeKeepsItsHotkeys() {
        val toolbox = createToolboxWindow(dataDir) // with a tray icon: a closed window is kept for reuse a while
        // Onboarding and the licence are settled first so that show() reaches the main window,
        // where the settings hotkey applies.
        toolbox.onboardingManager.finishTechnicalSteps {}
        toolbox.endUserAgreementManager.acceptEula(false)
        toolbox.show()
        // The frame becomes visible asynchronously, so the test polls the list of frames instead
        // of checking once.
        waitUntil { Frame.getFrames().any { it is ComposeWindow && it.isVisible } }
        val window = Frame.getFrames().first { it is ComposeWindow && it.isVisible }
        // The close request goes through the event dispatch thread, as a user's close would.
        SwingUtilities.invokeAndWait { window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING)) }
        waitUntil { !window.isVisible }
        waitUntil { window.isVisible.also { if (!it) toolbox.show() } } // shown again, also after a late focus loss hid it
        SwingUtilities.invokeAndWait {
            // The first component with key listeners is taken as the Compose content that receives
            // key events.
            val content = components(window).first { it.keyListeners.isNotEmpty() }
            // Sends Ctrl+comma, which should navigate to Settings only if the hotkeys registered
            // before the close still work.
            content.dispatchEvent(AwtKeyEvent(content, AwtKeyEvent.KEY_PRESSED, 0L, AwtKeyEvent.CTRL_DOWN_MASK, AwtKeyEvent.VK_COMMA, ','))
        }
        waitUntil { toolbox.navigator.current.value is Screen.Settings }
        toolbox.hideAndDispose()
    }
}

/** The window's content without an AWT frame. */
internal fun windowWithoutFrame(): ApplicationWindow = object : ApplicationWindow {
    // The object has no AWT window and a zero handle. Shortcuts are built but never registered
    // anywhere, so removeShortcut has nothing to undo.
    override val window = null
    override val handle = 0L
    override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()
    // Runs the action at once, since there is no window focus to guard.
    override fun preventWindowFocusLoss(action: () -> Unit) = action()
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) = Shortcut(hotkey, onPreviewEvent, action)
    override fun removeShortcut(shortcut: Shortcut) {}
}
