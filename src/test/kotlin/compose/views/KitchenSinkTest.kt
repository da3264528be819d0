/*
 * Drives the whole program window onto the kitchen-sink screen and checks that its demo controls
 * respond. A toolbox built on a fresh temporary data directory is set up before any content is
 * shown. Onboarding and the agreement are done so the main screen opens, the theme is light so a
 * switch to dark can be observed, and the kitchen sink is allowed. Navigation runs the actions of
 * shortcuts the window keeps in a shared list rather than simulating key presses. Menu entries are
 * told apart by position and by pixels because their labels are blank.
 */
package compose.views

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performScrollTo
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import views.windowKeepingShortcuts

class KitchenSinkTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Handed to the window below, and press looks its hotkeys up here, so content has to be set
     * before any press.
     */
    private val shortcuts = mutableListOf<Shortcut>()

    private val window = windowKeepingShortcuts(shortcuts)

    /** The current screen's box is tagged with the screen's class name. */
    private fun showsScreen(tag: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The last matching entry wins, so a shortcut added later takes precedence over an earlier one
     * with the same hotkey. If none matches, last throws.
     */
    private fun press(hotkey: Hotkey) = rule.runOnIdle { shortcuts.last { it.hotkey == hotkey }.action() }

    /**
     * The apply block runs while the instance is built, before any content is set, so the first
     * frame already sees these settings.
     */
    private val toolbox = createToolboxWindow(Files.createTempDirectory("kitchen-sink-test")).apply {
        onboardingManager.finishTechnicalSteps {}
        endUserAgreementManager.acceptEula(false)
        settingsManager.settings.update {
            it.copy(ui = it.ui.copy(theme = Theme.Light), internal = it.internal.copy(allowKitchenSink = true))
        }
    }

    private fun show(screen: Screen) {
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, screen, window) }
        // Screens are matched by their class's simple name, the same tag that showsScreen waits
        // for.
        showsScreen(screen::class.java.simpleName)
    }

    /**
     * Clickable nodes inside an open popup, which are the menu's entries and never its anchor.
     */
    private val menuItems = hasClickAction() and hasAnyAncestor(isPopup())

    /** Whether the node draws more than its background: the chosen entry's check mark (the labels are blank). */
    private fun SemanticsNodeInteraction.drawsMark() =
        captureToImage().toPixelMap().let { pixels -> (0 until pixels.width).any { x -> (0 until pixels.height).any { y -> pixels[x, y] != pixels[0, 0] } } }

    private fun openAndClick(anchor: SemanticsNodeInteraction, item: Int) {
        // Scrolling first brings anchors that lie below the visible area into view before the
        // click.
        anchor.performScrollTo().performClick()
        rule.onAllNodes(menuItems)[item].performClick()
        // Waiting for the popup to close keeps the next menu query from seeing these entries.
        rule.waitUntil(2_000) { rule.onAllNodes(menuItems).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun hotkeyOpensTheKitchenSinkWhoseControlsReact() {
        show(Screen.Main)

        press(navigateToKitchenSink)
        showsScreen("KitchenSink")

        // Typed text shows in the live preview under the input.
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("typed")
        // Two matches are needed: the third field's own text and the live preview's copy of it.
        rule.waitUntil(2_000) { rule.onAllNodesWithText("typed").fetchSemanticsNodes().size >= 2 }

        // The third segment of the theme toggle switches the window to the dark theme.
        rule.onAllNodes(isSelectable())[2].performClick()
        // The third segment's click must reach the window's theme manager, not just the toggle.
        rule.waitUntil(2_000) { toolbox.themeManager.isDarkTheme }

        press(navigateBack)
        showsScreen("Main")
    }

    @Test
    fun radioItemsSelectAloneTheSelectKeepsItsChoiceAndTheDropdownOpens() {
        show(Screen.KitchenSink)
        val radios = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))
        radios[1].performScrollTo().performClick()
        radios[1].assertIsSelected()
        // Selecting the second radio clears the first, so only one is selected at a time.
        radios[0].assertIsNotSelected()

        // The dropdown's anchor is the "more" mark; the select comes just before it.
        val clickables = rule.onAllNodes(hasClickAction())
        // This is an index in the same clickables list, so the entry just before it is the select.
        val dropdown = clickables.fetchSemanticsNodes().indexOfFirst { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "\u22EE" }
        }
        // Picks the dropdown's second entry. Only the popup's closing is checked.
        openAndClick(clickables[dropdown], 1)

        val select = clickables[dropdown - 1]
        // Chooses the select's third entry, which the mark check below expects to stay chosen.
        openAndClick(select, 2)
        rule.onAllNodes(isSelectable())[2].performScrollTo().performClick() // the dark theme
        rule.waitUntil(2_000) { toolbox.themeManager.isDarkTheme }
        // Reopens the select after the window has been redrawn dark.
        select.performScrollTo().performClick()
        // drawsMark is true when any pixel differs from the top-left one. Only the third entry
        // draws its check mark, so the choice survived the theme switch.
        assertEquals(listOf(false, false, true, false), (0..3).map { rule.onAllNodes(menuItems)[it].drawsMark() })
    }
}
