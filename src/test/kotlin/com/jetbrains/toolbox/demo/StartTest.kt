package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey
import java.nio.file.Files
import navigation.Screen
import org.junit.Rule
import org.junit.Test

class StartTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("start-test")

    @Test
    fun freshDataDirectoryStartsWithOnboarding() {
        val toolbox = createToolboxWindow(dataDir)
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, windowWithoutFrame()) }
        rule.onNodeWithTag("Onboarding").assertExists()
    }
}

/** The window's content without an AWT frame. */
internal fun windowWithoutFrame(): ApplicationWindow = object : ApplicationWindow {
    override val window = null
    override val handle = 0L
    override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()
    override fun preventWindowFocusLoss(action: () -> Unit) = action()
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) = Shortcut(hotkey, onPreviewEvent, action)
    override fun removeShortcut(shortcut: Shortcut) {}
}
