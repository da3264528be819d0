package compose.views

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.demo.createToolboxWindow
import compose.Shortcut
import compose.navigation.Hotkey
import compose.navigation.navigateBack
import compose.navigation.navigateToKitchenSink
import java.nio.file.Files
import kotlinx.coroutines.flow.update
import navigation.Screen
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import views.windowKeepingShortcuts

class KitchenSinkTest {
    @get:Rule
    val rule = createComposeRule()

    private val shortcuts = mutableListOf<Shortcut>()

    private val window = windowKeepingShortcuts(shortcuts)

    /** The current screen's box is tagged with the screen's class name. */
    private fun showsScreen(tag: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun press(hotkey: Hotkey) = rule.runOnIdle { shortcuts.last { it.hotkey == hotkey }.action() }

    @Test
    fun hotkeyOpensTheKitchenSinkWhoseControlsReact() {
        val toolbox = createToolboxWindow(Files.createTempDirectory("kitchen-sink-test"))
        toolbox.onboardingManager.finishTechnicalSteps {}
        toolbox.endUserAgreementManager.acceptEula(false)
        toolbox.settingsManager.settings.update {
            it.copy(ui = it.ui.copy(theme = Theme.Light), internal = it.internal.copy(allowKitchenSink = true))
        }
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, window) }
        showsScreen("Main")

        press(navigateToKitchenSink)
        showsScreen("KitchenSink")

        // Typed text shows in the live preview under the input.
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("typed")
        rule.waitUntil(2_000) { rule.onAllNodesWithText("typed").fetchSemanticsNodes().size >= 2 }

        // The third segment of the theme toggle switches the window to the dark theme.
        rule.onAllNodes(isSelectable())[2].performClick()
        rule.waitUntil(2_000) { toolbox.themeManager.isDarkTheme }

        press(navigateBack)
        showsScreen("Main")
    }
}
