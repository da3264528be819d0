/*
 * Runs Compose UI tests on the program's tool pages. Each test talks to a local feed server that
 * builds its feed from the tool definitions in stubs/feed/tools, and each test has its own
 * temporary data directory. start points the directory's settings at that feed, builds a window
 * past onboarding and the end-user agreement, fetches the feed, installs any requested builds and
 * then shows a screen. Calling start again replaces the window over the same directory, which is
 * how a test checks what survives a restart. Nodes are found by role, test tag, scroll ancestry,
 * list position or on-screen bounds. Outcomes are read back from the application manager's state
 * or from files under the data directory.
 */
package compose.views.tools

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import java.io.File
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import stubs.feed.FeedServer

/**
 * JUnit builds a new instance for every test, so each test gets a fresh temporary data directory
 * and its own feed server.
 */
class ToolPagesTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("tool-pages-test")
    /**
     * FeedServer's port defaults to 0, so it binds a free loopback port, and start() returns the
     * server itself, so feedUrl below carries the real port.
     */
    private val server = FeedServer(File("stubs/feed/tools")).start()
    /**
     * Reassigned by every start call; local, remote and settingsOf always read whichever window
     * was created last.
     */
    private lateinit var toolbox: ToolboxWindow
    /**
     * The composition set up by the first start reads this state, so a later start swaps in the
     * new window just by assigning it; the rule accepts setContent only once per test.
     */
    private val shown = mutableStateOf<Pair<ToolboxWindow, Screen>?>(null)

    /**
     * Runs after every test, passed or failed; stop(0) shuts the HTTP server down without waiting
     * for open exchanges.
     */
    @After
    fun stopFeed() = server.stop()

    /** The window over a data directory whose feed is the replacement, with [installed] tools, showing [screen]; again, a restart. */
    private fun start(screen: (ToolboxWindow) -> Screen, vararg installed: Pair<String, String>) {
        // Written through a settings manager of its own before the window exists, so the window
        // created below loads settings that already point at this test's server.
        SettingsManagerImpl(dataDir).settings.update { it.copy(feedUrl = server.feedUrl) }
        // A new settings manager is built on each poll to read the value back from the data
        // directory, so this waits until the update has been stored; it fails the test after five
        // seconds.
        rule.waitUntil(5_000) { SettingsManagerImpl(dataDir).settings.value.feedUrl == server.feedUrl }
        toolbox = createToolboxWindow(dataDir)
        toolbox.onboardingManager.finishTechnicalSteps {}
        toolbox.endUserAgreementManager.acceptEula(false)
        // runBlocking makes the feed check and each install finish, in the order given, before
        // anything is shown; each pair is (applicationType, build), e.g. "alpha" to "242.20".
        runBlocking {
            toolbox.applicationManager.checkForUpdates()
            installed.forEach { (type, build) -> toolbox.applicationManager.installApplication(type, build) }
        }
        // Only the first call in a test sets content; later calls change only the shown pair, and
        // the UI recomposes into the new window.
        val first = shown.value == null
        shown.value = toolbox to screen(toolbox)
        if (first) rule.setContent {
            // key(window) drops everything remembered when the window changes, and the registry
            // starts from an empty map, so no UI state carries over a restart.
            shown.value?.let { (window, screen) -> key(window) { window.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, screen, windowWithoutFrame()) } }
        }
    }

    /** Navigates to [screen] and waits until the window draws it. */
    private fun open(screen: Screen) {
        // Navigation runs on the UI thread once it is idle; the wait looks for a node tagged with
        // the screen class's simple name, e.g. Screen.ToolVersions gives the tag ToolVersions.
        rule.runOnIdle { toolbox.navigator.navigate(screen) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag(screen::class.java.simpleName)).fetchSemanticsNodes().isNotEmpty() }
    }

    // Labels are blank: a screen's buttons are told apart by whether they scroll with its content or sit in its footer.
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    /**
     * Both match Button-role nodes under the screen's tag: a content button also has a scrollable
     * ancestor, and a footer button has none.
     */
    private fun contentButton(screen: String) = button and hasAnyAncestor(hasTestTag(screen)) and hasAnyAncestor(hasScrollAction())
    private fun footerButton(screen: String) = button and hasAnyAncestor(hasTestTag(screen)) and !hasAnyAncestor(hasScrollAction())

    /**
     * local gives null when the type is not installed, which tests use to wait for a removal;
     * remote throws NoSuchElementException when the feed lacks the type.
     */
    private fun local(type: String) = toolbox.applicationManager.state.value.local.firstOrNull { it.feedItem.applicationType == type }
    private fun remote(type: String) = toolbox.applicationManager.state.value.remote.first { it.feedItem.applicationType == type }
    /**
     * Needs the tool installed, or !! fails the test; the channel id is taken from the installed
     * entry.
     */
    private fun settingsOf(type: String) = Screen.InstalledToolSettings(ApplicationIdAndChannel(type, local(type)!!.channelId))
    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    private val isRadio = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)
    private val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    /** Opens the tool settings' configuration section: its header is the clickable before the uninstall control. */
    private fun expandConfiguration() = rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("InstalledToolSettings")))
        .let { it[it.fetchSemanticsNodes().size - 2] }.performClick()

    /**
     * Each route is paired with a check for something that screen shows; the routes are visited in
     * order in one window, each reached by navigation from the one before.
     */
    @Test
    fun eachScreenOpensFromItsRoute() {
        // alpha is installed at 242.20 for the installed-tool pages, while beta stays remote for
        // the available-tool pages.
        start({ Screen.Main }, "alpha" to "242.20")
        val alpha = local("alpha")!!
        val beta = remote("beta").feedItem
        val routes = listOf(
            settingsOf("alpha") to { rule.onAllNodes(isToggleable()).onFirst().assertExists() },
            Screen.ToolVersions("alpha", alpha.feedItem.name) to { rule.onNode(contentButton("ToolVersions")).assertExists() },
            Screen.WhatsNewInInstalledTool(alpha.feedItem, ApplicationIdAndChannel("alpha", alpha.channelId)) to
                { rule.onNodeWithText("242.20", substring = true, useUnmergedTree = true).assertExists() },
            Screen.AvailableTool("beta", beta.name) to { rule.onNode(footerButton("AvailableTool")).assertExists() },
            Screen.WhatsNewInAvailableTool(beta, "beta") to
                { rule.onNodeWithText(beta.build, substring = true, useUnmergedTree = true).assertExists(); rule.onNode(footerButton("WhatsNewInAvailableTool")).assertExists() },
        )
        // open has already waited for the screen's tag, so a failing check concerns the screen's
        // content, not navigation.
        for ((screen, shown) in routes) {
            open(screen)
            shown()
        }
    }

    @Test
    fun toolSettingIsSavedAndShownAfterRestart() {
        start({ settingsOf("alpha") }, "alpha" to "242.20")
        // The first toggle on the settings page is the one the wait below expects to set
        // installAutomatically.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        // Waits on the manager's state rather than the UI, so the click has reached the model
        // before the switch is checked.
        rule.waitUntil(5_000) { local("alpha")?.settings?.installAutomatically == true }
        rule.onAllNodes(isToggleable()).onFirst().assertIsOn()
        // A new ApplicationManagerImpl over the same directory reads the settings back from disk;
        // single() also requires exactly one installed tool.
        val restarted = ApplicationManagerImpl(dataDir, SettingsManagerImpl(dataDir))
        assertTrue(restarted.state.value.local.single().settings!!.installAutomatically)
    }

    @Test
    fun otherVersionsInstallsAnOlderBuild() {
        start({ Screen.ToolVersions("alpha", "") }, "alpha" to "242.20")
        // With 242.20 installed, the only content button on the versions page must install 241.15
        // in its place.
        rule.onNode(contentButton("ToolVersions")).performClick()
        // Ten seconds, since the archive is fetched from the feed and installed.
        rule.waitUntil(10_000) { local("alpha")?.feedItem?.build == "241.15" }
        // Builds are installed under tools/<applicationType>/<build> in the data directory.
        assertTrue(Files.isDirectory(dataDir.resolve("tools/alpha/241.15")))
    }

    @Test
    fun anAvailableToolsVersionsTabListsItsBuildsUnlessTheToolIsOnline() {
        // Nothing is installed; for delta the second tab must be disabled.
        start({ Screen.AvailableTool("delta", "") })
        rule.onAllNodes(isTab)[1].assertIsNotEnabled()
        // Same window, other tool: for alpha the second tab must be enabled and, once clicked,
        // list build 241.15.
        open(Screen.AvailableTool("alpha", ""))
        rule.onAllNodes(isTab)[1].assertIsEnabled().performClick()
        rule.onNodeWithText("241.15", useUnmergedTree = true).assertExists()
    }

    @Test
    fun uninstallFromSettingsRemovesTheToolAndGoesBack() {
        start({ Screen.Main }, "alpha" to "242.20")
        open(settingsOf("alpha"))
        // The last clickable on the settings page opens the uninstall dialog, and the last
        // clickable in that dialog confirms it.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("InstalledToolSettings"))).onLast().performClick()
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onLast().performClick()
        // Both the removal from local state and the return to Main must happen within five
        // seconds.
        rule.waitUntil(5_000) { local("alpha") == null && toolbox.navigator.current.value == Screen.Main }
        // The tool's whole directory must be gone, not only its build folder.
        assertTrue(Files.notExists(dataDir.resolve("tools/alpha")))
    }

    @Test
    fun overviewInstallButtonInstallsTheTool() {
        start({ Screen.AvailableTool("beta", "") })
        // The wait ends once the entry is installed and reports no progress, so the assertion
        // below reads a finished install.
        rule.onNode(footerButton("AvailableTool")).performClick()
        rule.waitUntil(10_000) { local("beta")?.let { it.isInstalled && it.progress == null } == true }
        assertEquals("110.7", local("beta")!!.feedItem.build)
    }

    @Test
    fun maxHeapAndDataLocationAreShownAfterARestartAndGivenToTheToolAtLaunch() {
        // A real directory, since it is handed to the tool as a path.
        val location = Files.createTempDirectory("alpha-data").toString()
        start({ settingsOf("alpha") }, "alpha" to "242.20")
        // The heap and data-location fields sit in the collapsed configuration section.
        expandConfiguration()
        // performTextInput adds to the field, so the heap field must start empty to read 3000
        // after the restart; the location field is replaced whole.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("3000")
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(location)
        // The apply button is found by position: the first button whose top lies below the
        // location field's bottom edge.
        val below = rule.onAllNodes(hasSetTextAction())[1].fetchSemanticsNode().boundsInRoot.bottom
        val buttons = rule.onAllNodes(isButton)
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top > below }].performClick() // apply the path
        // Only the location is awaited here; the heap value is checked after the restart.
        rule.waitUntil(5_000) { local("alpha")?.settingsModel?.settingsDTO?.dataLocation == location }
        // Restart with nothing to install: the existing install and its settings come from the
        // same data directory.
        start({ settingsOf("alpha") })
        expandConfiguration()
        rule.onAllNodes(hasSetTextAction())[0].assert(hasText("3000"))
        rule.onAllNodes(hasSetTextAction())[1].assert(hasText(location))
        (toolbox.applicationManager as ApplicationManagerImpl).launchTool("alpha")!!.waitFor()
        // waitFor on the launched process ensures the script has finished writing launch.log; its
        // last line is this run and must end with the heap in megabytes and the chosen location.
        val launch = dataDir.resolve("tools/alpha/launch.log").toFile().readLines().last()
        // The line itself is the failure message, so a mismatch shows what the tool was given.
        assertTrue(launch, launch.endsWith("maxMemory=3000m dataLocation=$location"))
    }

    @Test
    fun theLogButtonOpensTheToolsLogs() {
        val opened = mutableListOf<File>()
        start({ settingsOf("alpha") }, "alpha" to "242.20")
        (toolbox.osIntegrationManager as OSIntegrationManagerImpl).opener = { opened += it; true }
        (toolbox.applicationManager as ApplicationManagerImpl).launchTool("alpha")!!.waitFor()
        // The opener was replaced before this to record files instead of opening them, and the
        // tool has run once; the second tab shows its card.
        rule.onAllNodes(isTab)[1].performClick()
        rule.onAllNodes(isButton)[0].performClick() // the tool card's log button
        // The list must hold exactly one entry, the tool's logs directory.
        rule.waitUntil(5_000) { opened == listOf(dataDir.resolve("tools/alpha/logs").toFile()) }
    }

    @Test
    fun choosingAQualityChangesTheBuildOnOffer() {
        start({ settingsOf("beta") }, "beta" to "110.7")
        // Installed at 110.7 with the default quality, beta has no update on offer.
        assertNull(local("beta")!!.defaultUpdate)
        // The last radio button must pick a quality under which 120.1 becomes the offered update.
        rule.onAllNodes(isRadio).onLast().performClick()
        rule.waitUntil(5_000) { local("beta")?.defaultUpdate?.build == "120.1" }
    }

    @Test
    fun theHomepageLinkHandsTheToolsHomepageToTheBrowser() {
        val opened = mutableListOf<URI>()
        start({ Screen.AvailableTool("delta", "") })
        (toolbox.osIntegrationManager as OSIntegrationManagerImpl).browser = { opened += it }
        // The browser hook now collects URIs instead of opening them; the first button on delta's
        // overview is the homepage link.
        rule.onAllNodes(isButton and hasAnyAncestor(hasTestTag("AvailableTool")))[0].performClick()
        // Exactly one URI, delta's homepage, must be handed over.
        rule.waitUntil(5_000) { opened == listOf(URI("https://delta.example.com/")) }
    }

    @Test
    fun theStagingToggleSwitchesWhichBuildsAreListed() {
        start({ Screen.Settings() })
        // The staging toggle is looked for only after signing in and setting allowKitchenSink
        // directly in settings.
        runBlocking { toolbox.accountManager.jba.login() }
        toolbox.settingsManager.settings.update { it.copy(internal = it.internal.copy(allowKitchenSink = true)) }
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("Settings"))).onLast().performClick() // the internal section
        // Reads gamma's remote builds afresh on each call, so each wait sees the feed as refetched
        // after a toggle.
        val builds = { remote("gamma").builds.map { it.build } }
        rule.onAllNodes(isToggleable())[2].performClick() // staging, after the statistics and window mode toggles
        // The local feed server lists staging builds only on its staging feed, so 34.2 must appear
        // when staging is turned on and vanish when it is turned off.
        rule.waitUntil(5_000) { "34.2" in builds() }
        rule.onAllNodes(isToggleable())[2].performClick()
        rule.waitUntil(5_000) { "34.2" !in builds() }
    }
}
