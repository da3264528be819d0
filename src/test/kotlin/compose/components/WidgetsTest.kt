/*
 * Exercises single widgets in isolation, each composed under the light theme (JewelTheme(false))
 * by a fresh compose rule. The widgets are a hotkey field fed a synthetic Ctrl key press, the HTML
 * view, tab placement and selection, and the progress indicator's measured width. The tests also
 * cover a state that resets itself after a timeout and avatar initials, which are computed without
 * any UI. Widgets that need LocalI18n or LocalExternalResourceLoader are given it through
 * CompositionLocalProvider around them.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n
import compose.components.decorations.rememberResettableState
import compose.components.form.HotkeyInput
import compose.jewel.SimpleHtmlView
import jewel.JewelTheme
import jewel.ProgressIndicator
import jewel.unit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import javax.swing.JPanel
import java.awt.event.KeyEvent as AwtKeyEvent
import org.junit.Test

class WidgetsTest {
    /**
     * One rule per test instance, and every test sets its content on it once.
     */
    @get:Rule
    val rule = createComposeRule()

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun hotkeyInputCommitsTheCombination() {
        // Written by the input's commit callback. It stays empty if nothing is committed, and the
        // assertion at the end reports it as its message.
        var committed = ""
        rule.setContent {
            CompositionLocalProvider(LocalI18n provides i18n) {
                JewelTheme(false) { HotkeyInput("", { committed = it }, Modifier.testTag("hotkey")) }
            }
        }
        // Key presses reach the node through focus, so the input has to hold focus before the
        // press is sent.
        rule.onNodeWithTag("hotkey").requestFocus()
        // The native AWT event carries the Ctrl mask and the key code, so code reading the wrapped
        // AWT event sees the same Ctrl+T as code reading the Compose flags.
        val ctrlT = AwtKeyEvent(JPanel(), AwtKeyEvent.KEY_PRESSED, 0L, AwtKeyEvent.CTRL_DOWN_MASK, AwtKeyEvent.VK_T, '\u0014')
        // The Compose event sets its Ctrl flag, the first of the four booleans, and wraps the AWT
        // event. Building it needs the internal API opted into above.
        rule.onNodeWithTag("hotkey").performKeyPress(KeyEvent(Key.T, KeyEventType.KeyDown, 0x14, true, false, false, false, ctrlT))
        // Only the suffix is checked, so any modifier text the input puts before the key name
        // passes.
        rule.runOnIdle { assertTrue(committed, committed.endsWith("T")) }
    }

    @Test
    fun htmlShowsEveryHeaderLevelAndBlock() {
        rule.setContent {
            // A real loader is provided for the image tag, whose file does not exist.
            CompositionLocalProvider(LocalExternalResourceLoader provides ExternalResourceLoaderImpl()) {
                JewelTheme(false) {
                    SimpleHtmlView("<h1>H1</h1><h2>H2</h2><h3>H3</h3><h4>H4</h4><h5>H5</h5><h6>H6</h6><p>Para <b>bold</b></p><ul><li>Item</li></ul><img src=\"missing.png\">")
                }
            }
        }
        rule.waitForIdle() // an image that is still loading or can't be loaded leaves the rest shown
        (1..6).forEach { rule.onNodeWithText("H$it").assertExists() }
        // Like each heading above, the paragraph must match exactly, so the bold run has to sit in
        // the paragraph's single text node rather than a separate one.
        rule.onNodeWithText("Para bold").assertExists()
        rule.onNodeWithText("Item").assertExists()
    }

    @Test
    fun tabSwitchPlacesTabsAfterTheEdgePaddingAndDelimiter() {
        // Snapshot state outside composition, so the click callback's write recomposes the switch
        // with the new index.
        var selected by mutableStateOf(0)
        rule.setContent {
            JewelTheme(false) {
                TabSwitch(
                    listOf(TabSwitchItemTitleImpl("One") { }, TabSwitchItemTitleImpl("Two") { }),
                    selected,
                    horizontalPadding = 10.dp,
                ) { index, _ -> selected = index }
            }
        }
        val one = rule.onNodeWithText("One").getBoundsInRoot()
        val two = rule.onNodeWithText("Two").getBoundsInRoot()
        // The first tab starts exactly at the 10dp edge padding given above.
        assertEquals(10.dp, one.left)
        // The second tab starts 16dp after the first one ends, which is the room the delimiter
        // between them takes.
        assertEquals(one.right + 16.dp, two.left)
        rule.onNodeWithText("Two").performClick()
        // runOnIdle reads the state after the click's callback and the recomposition have settled.
        rule.runOnIdle { assertEquals(1, selected) }
    }

    @Test
    fun progressIndicatorTakesTheCallersModifierOnce() {
        // The Box has no size of its own, so its tagged bounds are those of the padded indicator
        // inside it.
        rule.setContent { JewelTheme(false) { Box(Modifier.testTag("progress")) { ProgressIndicator(modifier = Modifier.padding(4.dp)) } } }
        // Padding applied twice would add another 8dp of width and miss 2.unit.
        rule.onNodeWithTag("progress").assertWidthIsEqualTo(2.unit)
    }

    @Test
    fun resettableStateFallsBackAfterItsTimeout() {
        // The state object is created inside composition, so it is carried out through this
        // variable.
        var state: androidx.compose.runtime.MutableState<Boolean>? = null
        // The 200ms timeout is shorter than the 300ms clock advance below.
        rule.setContent { state = rememberResettableState(false, timeout = 200) }
        rule.runOnIdle { state!!.value = true }
        // Right after the write the value is still true, because the timeout has not run out.
        rule.runOnIdle { assertTrue(state!!.value) }
        rule.mainClock.advanceTimeBy(300)
        // The reset may land after the clock advance returns, so it is polled in real time for up
        // to 2 s.
        rule.waitUntil(2_000) { !state!!.value }
    }

    @Test
    fun avatarInitialsTakeFirstAndLastWordOrCamelCase() {
        // Three words: the first and the last give the letters, and the middle one is skipped.
        assertEquals("JS", Avatars.initials("John Paul Smith"))
        // A single camel-case word splits at its capitals.
        assertEquals("FB", Avatars.initials("FooBar"))
        // Quote marks are skipped, and a lower-case word still gives an upper-case letter.
        assertEquals("AB", Avatars.initials("ann \"bee\""))
        // With an empty first argument only the second one contributes, so one letter comes out.
        assertEquals("D", Avatars.initials("", "Doe"))
    }

}
