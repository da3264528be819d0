/*
 * Tests the main page of the program's window: its tabs, gear menu, hotkeys, back row and
 * snackbars. start builds a window over a temporary data directory that is already past onboarding
 * and the agreement. It then wraps the application and OS integration managers by delegation, so
 * update checks are counted and opened URLs recorded, and builds a second window around the
 * wrappers. Content is shown through windowKeepingShortcuts, so registered shortcuts can be run
 * directly by hotkey, and exitStatusOf captures the program's exit code while keeping the JVM
 * alive. Unlabelled menu items and buttons are found by order, position or node id.
 */
package views

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.datamodel.StatisticsSettings
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey
import compose.navigation.checkForUpdates
import compose.navigation.navigateBack
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import compose.views.settings.SettingsFields
import java.nio.file.Files
import java.security.Permission
import kotlin.concurrent.thread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/**
 * JUnit makes one instance per test, so the data directory, shortcut list and counters start fresh
 * for each.
 */
class MainPageTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("main-page-test")
    /**
     * Filled as the program registers shortcuts and emptied as it removes them; press looks
     * hotkeys up here.
     */
    private val shortcuts = mutableListOf<Shortcut>()
    /**
     * Written from the program's callbacks and read by polling waits on the test thread, hence
     * volatile.
     */
    @Volatile private var updateChecks = 0
    @Volatile private var openedUrl: String? = null

    /**
     * One window object serves all of a test's compositions, so shortcuts from every window
     * started in a test land in the same list.
     */
    private val window = windowKeepingShortcuts(shortcuts)

    /** The program's window over [dataDir], past onboarding, with the update check and the browser recorded. */
    private fun start(): ToolboxWindow {
        // Both are written through their own managers before the window is created, so the window
        // created next loads them from the data directory.
        OnboardingManagerImpl(dataDir).finishTechnicalSteps {}
        EndUserAgreementManagerImpl(dataDir).accepted = true
        val t = createToolboxWindow(dataDir)
        // Kotlin delegation forwards every other call to the real manager; only checkForUpdates is
        // replaced, and it counts calls instead of checking.
        val apps = object : ApplicationManager by t.applicationManager {
            override suspend fun checkForUpdates() { updateChecks++ }
        }
        // Likewise, only openUrl is replaced, and it records the URL instead of opening it.
        val os = object : OSIntegrationManager by t.osIntegrationManager {
            override fun openUrl(url: String) { openedUrl = url }
        }
        // Statistics are turned on; eachMenuItemDoesItsAction later expects events in
        // logs/events.log.
        t.settingsManager.settings.update { it.copy(statistics = StatisticsSettings(enabled = true)) }
        return with(t) {
            // The two wrappers take the places of the originals in the argument list; every other
            // manager is shared with t.
            ToolboxWindow(
                {}, {}, themeManager, apps, projectsManager, accountManager, updateManager, diskUsage, os, snackbarManager,
                settingsManager, storageManager, feedjetManager, endUserAgreementManager, resourceLoader, statisticsManager,
                enterpriseConfigManager, enterpriseInviteManager, serviceManager, onboardingManager,
            )
        }
    }

    /**
     * The rule accepts setContent only once per test, so tests that call show use a single window.
     */
    private fun show(toolbox: ToolboxWindow) =
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, window) }

    /**
     * Polls the navigator's current screen and fails after five seconds.
     */
    private fun ToolboxWindow.awaitScreen(matches: (Screen) -> Boolean) = rule.waitUntil(5_000) { matches(navigator.current.value) }

    private fun ToolboxWindow.backToMain() {
        // Goes back once the UI is idle, then waits until Main is current.
        rule.runOnIdle { navigator.back() }
        awaitScreen { it == Screen.Main }
    }


    /**
     * Returns the popup's clickable nodes in tree order; clickMenuItem's index counts from the top
     * of this list.
     */
    private fun openMenu(): List<SemanticsNode> {
        // the gear is the topmost clickable that is not a tab
        val gear = rule.onAllNodes(hasClickAction() and !isSelectable()).fetchSemanticsNodes().minBy { it.boundsInRoot.top }
        // Matching on the node id targets exactly the node found above, which no text or role
        // could single out.
        rule.onNode(SemanticsMatcher("gear") { it.id == gear.id }).performClick()
        return rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes()
    }

    private fun clickMenuItem(index: Int) {
        // Every call opens the menu again before taking the item at index.
        val item = openMenu()[index]
        rule.onNode(SemanticsMatcher("item $index") { it.id == item.id }).performClick()
    }

    /**
     * Runs the action of the first shortcut registered for the hotkey on the UI thread when idle,
     * without sending key events; first() throws if none is registered.
     */
    private fun press(hotkey: Hotkey) = rule.runOnIdle { shortcuts.first { it.hotkey == hotkey }.action() }

    @Test
    fun tabsSwitchAndTheChoiceSurvivesARestart() {
        // Held in Compose state so that assigning a new window recomposes, and key(toolbox) drops
        // the old window's remembered state.
        var toolbox by mutableStateOf(start())
        rule.setContent { key(toolbox) { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, window) } }
        // isSelectable limits the match to the tab, since the same text may appear elsewhere.
        rule.onNode(hasText("Services") and isSelectable()).performClick()
        rule.onNode(hasText("Services") and isSelectable()).assertIsSelected()
        rule.onNode(hasText("Projects") and isSelectable()).performClick()
        rule.onNode(hasText("Projects") and isSelectable()).assertIsSelected()

        // A new StorageManagerImpl reads the data directory, so this waits until the tab choice
        // has been saved.
        rule.waitUntil(5_000) { com.jetbrains.toolbox.manager.StorageManagerImpl(dataDir).storage.value.selectedMainPageTab == Tab.Projects }
        // Restart: a new window over the same directory takes over the composition.
        toolbox = start()
        rule.waitForIdle()
        // The restored tab must be both the navigator's value and the selected tab in the UI.
        assertEquals(Tab.Projects, toolbox.navigator.mainPageTab)
        rule.onNode(hasText("Projects") and isSelectable()).assertIsSelected()
    }

    @Test
    fun eachMenuItemDoesItsAction() {
        val toolbox = start()
        show(toolbox)
        // logged out: log in, check for updates, settings, licences, FAQ, quit; the hotkeys are shown beside their items
        assertEquals(6, openMenu().size)
        // Each hotkey's toString text must appear inside the popup.
        listOf(checkForUpdates, navigateToSettings, quitApp).forEach {
            rule.onNode(hasText(it.toString()) and hasAnyAncestor(isPopup())).assertExists()
        }
        // The first item must open Settings at the account field, with navigateBackOnLogin set.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[0].performClick()
        toolbox.awaitScreen { it is Screen.Settings && it.scrollToField == SettingsFields.Account && it.navigateBackOnLogin }
        toolbox.backToMain()
        // Each later item reopens the menu: 1 counts an update check, 2 opens plain Settings, 3
        // opens Settings at the licence field and 4 hands a URL to the recording openUrl.
        clickMenuItem(1)
        rule.waitUntil(5_000) { updateChecks == 1 }
        clickMenuItem(2)
        toolbox.awaitScreen { it is Screen.Settings && it.scrollToField == null }
        toolbox.backToMain()
        clickMenuItem(3)
        toolbox.awaitScreen { it is Screen.Settings && it.scrollToField == SettingsFields.License }
        toolbox.backToMain()
        clickMenuItem(4)
        rule.waitUntil(5_000) { openedUrl == "https://toolbox.example/" }
        // Item 5 quits; exitStatusOf refuses the exit and returns its code, which must be 0.
        assertEquals(0, exitStatusOf(rule) { clickMenuItem(5) })

        // Read after all actions; each name in the list must appear somewhere in the log.
        val events = Files.readString(dataDir.resolve("logs").resolve("events.log"))
        listOf("SettingsOpenCloudCertified action=login", "ToolsOpenWebsite", "ToggleWindowToCloseByHotKey").forEach {
            assertTrue(it, events.contains(it))
        }
    }

    @Test
    fun hotkeysGoBackOpenSettingsCheckForUpdatesAndQuit() {
        val toolbox = start()
        show(toolbox)
        // press calls the registered actions directly, so this tests what each hotkey is bound to,
        // not key handling.
        press(navigateToSettings)
        toolbox.awaitScreen { it is Screen.Settings }
        press(navigateBack)
        toolbox.awaitScreen { it == Screen.Main }
        press(checkForUpdates)
        rule.waitUntil(5_000) { updateChecks == 1 }
        assertEquals(0, exitStatusOf(rule) { press(quitApp) })
    }

    @Test
    fun backRowReturnsToTheMainPage() {
        val toolbox = start()
        show(toolbox)
        // Navigates from code to the third-party page, which is then left by the back row.
        rule.runOnIdle { toolbox.navigator.navigate(Screen.ThirdParty) }
        toolbox.awaitScreen { it == Screen.ThirdParty }
        // the back link is labelled with the tab it returns to
        rule.onNode(hasText("Tools") and !isSelectable()).performClick()
        toolbox.awaitScreen { it == Screen.Main }
    }

    @Test
    fun snackbarsShowTheirActionAndCanBeDismissed() {
        val toolbox = start()
        show(toolbox)
        val results = java.util.Collections.synchronizedList(mutableListOf<Boolean?>()) // added to by the snackbar's thread
        // One SnackbarInfo is shown twice, each time by a call that returns only when the snackbar
        // ends.
        val info = SnackbarInfo.test()
        // Labels are blank: the snackbar's buttons are its action, then its close button.
        val buttons = rule.onAllNodes(hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.LiveRegion)))
        // Waits for exactly count buttons: 2 while a snackbar shows, 0 once it is gone.
        val shown = { count: Int -> rule.waitUntil(5_000) { buttons.fetchSemanticsNodes().size == count } }
        // showSnackbar suspends until the snackbar is acted on, so it runs on its own thread to
        // leave the test thread free to click; its result goes into results.
        thread { runBlocking { results += toolbox.snackbarManager.showSnackbar(info) } }
        shown(2)
        buttons[0].performClick()
        // The action button must give true.
        rule.waitUntil(5_000) { results == listOf(true) }
        // The snackbar must leave the tree after its action.
        shown(0)

        thread { runBlocking { results += toolbox.snackbarManager.showSnackbar(info) } }
        shown(2)
        buttons[1].performClick()
        // The close button must give false, added after the first result.
        rule.waitUntil(5_000) { results == listOf(true, false) }
    }
}

/** The window's content without an AWT frame; it keeps the shortcuts the program registers in [shortcuts]. */
internal fun windowKeepingShortcuts(shortcuts: MutableList<Shortcut>): ApplicationWindow = object : ApplicationWindow by windowWithoutFrame() {
    // Everything else goes to the frameless window; the recorded Shortcut is also returned, so
    // removeShortcut can take that same object out of the list.
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) =
        Shortcut(hotkey, onPreviewEvent, action).also { shortcuts += it }
    override fun removeShortcut(shortcut: Shortcut) { shortcuts -= shortcut }
}

/** Runs [action] and returns the status the program asked to exit with; the exit itself is refused. */
internal fun exitStatusOf(rule: ComposeContentTestRule, action: () -> Unit): Int {
    // Set by checkExit, which runs on whatever thread asked to exit.
    var status: Int? = null
    // Allows every permission but exit: checkExit records the code and throws, so the exit call
    // fails in its caller and the JVM keeps running; coroutine code treats a CancellationException
    // as cancellation rather than a crash.
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(code: Int) {
            status = code
            throw CancellationException("exit $code")
        }
    })
    // The exit may come later or on another thread, so this polls for a recorded code for up to
    // five seconds.
    try {
        action()
        rule.waitUntil(5_000) { status != null }
    } finally {
        // Removed in finally so later tests run without it even when the action or the wait fails.
        System.setSecurityManager(null)
    }
    // Not null here, since the wait above returns only once status has been set.
    return status!!
}
