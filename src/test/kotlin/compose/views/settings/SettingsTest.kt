/*
 * Drives the settings screens of the whole program window and checks what each action changes in
 * memory, on disk and on screen. A toolbox on a fresh temporary directory starts past onboarding
 * and the agreement. show sets the content with a Settings screen whose arguments pick the tab and
 * the field to scroll to. Labels are blank, so controls are found by role and by position relative
 * to a checkbox or the end of the list. Saved settings are read back through a new
 * SettingsManagerImpl on the same directory. Network cases run against a local proxy that always
 * demands credentials and a local feed server, and the browser handler is replaced to record
 * opened addresses.
 */
package compose.views.settings

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import stubs.feed.FeedServer
import unnamed.HOMEPAGE_URL

class SettingsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A new directory per test instance, shared by the toolbox and by the fresh managers that read
     * it back.
     */
    private val dataDir = Files.createTempDirectory("settings-test")
    private val toolbox = createToolboxWindow(dataDir).apply {
        onboardingManager.finishTechnicalSteps {}
        endUserAgreementManager.acceptEula(false)
    }

    /**
     * Each call sets the whole window content anew, with an empty state registry that accepts
     * every value.
     */
    private fun show(screen: Screen.Settings) =
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, screen, windowWithoutFrame()) }

    // Labels are blank: controls are found by role and position on the Settings screen.
    private val onSettings = hasAnyAncestor(hasTestTag("Settings"))
    /**
     * Buttons by role, limited to nodes inside the Settings screen's subtree.
     */
    private val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and onSettings

    /** The clickable [offset] places after the [n]th checkbox of the screen. */
    private fun clickableNextToCheckbox(n: Int, offset: Int): SemanticsNodeInteraction {
        // One snapshot of every clickable in screen order. The checkbox and its neighbour are both
        // picked from it.
        val clickables = rule.onAllNodes(hasClickAction() and onSettings).fetchSemanticsNodes()
        // Checkboxes are the clickables that carry a toggleable state.
        val checkbox = clickables.filter { SemanticsProperties.ToggleableState in it.config }[n]
        // offset counts in the same list. For example, (0, -1) is the clickable right before the
        // first checkbox, and (1, 1) is the one right after the second.
        val node = clickables[clickables.indexOf(checkbox) + offset]
        // Fetched nodes are snapshots, so the interaction is rebuilt from the node's id to act on
        // the live node.
        return rule.onNode(SemanticsMatcher("clickable") { it.id == node.id })
    }

    /**
     * index counts entries of the open popup, in screen order.
     */
    private fun chooseFromMenu(index: Int) = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[index].performClick()

    /** Waits for the anonymous account card: its log-in button and troubleshoot link. */
    private fun waitForAnonymousCard() = rule.waitUntil(5_000) { rule.onAllNodes(buttons).fetchSemanticsNodes().size == 2 }

    /** Blank texts that are no control and lie below the (token) text field. */
    private fun textsBelowTheField(): Int {
        // Needs exactly one text field on screen. Its bottom edge is the line to count from.
        val field = rule.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot
        // Counts plain texts only, leaving out nodes that can be clicked or typed into. A text
        // counts when it starts at or below the field's bottom.
        return rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) and !hasClickAction() and !hasSetTextAction())
            .fetchSemanticsNodes().count { it.positionInRoot.y >= field.bottom }
    }

    @Test
    fun choosingTheDarkThemeTurnsTheWindowDark() {
        show(Screen.Settings())
        clickableNextToCheckbox(0, -1).performClick() // the theme select, above the statistics checkbox
        chooseFromMenu(1) // Light, Dark, System
        rule.waitUntil(5_000) { toolbox.themeManager.isDarkTheme }
    }

    @Test
    fun aChangedLanguageIsKeptAfterARestart() {
        show(Screen.Settings())
        clickableNextToCheckbox(0, -2).performClick() // the language select
        chooseFromMenu(1) // English, German, French
        // A fresh manager reads the file, so this shows the choice was saved and not just held in
        // memory.
        rule.waitUntil(5_000) { SettingsManagerImpl(dataDir).settings.value.ui.language == UILanguage.German }
    }

    @Test
    fun proxySettingsSurviveARestartWithThePasswordKeptApart() {
        show(Screen.Settings(scrollToField = SettingsFields.Proxy))
        rule.onAllNodes(isToggleable() and onSettings).onLast().performClick() // use proxy
        rule.onAllNodes(isSelectable() and onSettings).onLast().performClick() // HTTP, SOCKS
        // Three fields in order: host with port, user name and password.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("proxy.test:1080")
        fields[1].performTextInput("me")
        fields[2].performTextInput("secret")
        // Waits until the user name has reached disk before a new manager reads the rest.
        rule.waitUntil(5_000) { SettingsManagerImpl(dataDir).settings.value.proxy.auth.username == "me" }
        val restarted = SettingsManagerImpl(dataDir)
        assertEquals(ProxyType.SOCKS, restarted.settings.value.proxy.type)
        assertEquals("proxy.test:1080", restarted.settings.value.proxy.host)
        // The password comes back through the manager after the restart.
        assertEquals("secret", restarted.proxyPassword)
        // Even so, the password's text appears nowhere in the settings file.
        assertTrue("secret" !in dataDir.resolve("settings.properties").toFile().readText())
    }

    /** Runs [block] with a proxy on this machine that answers every request with 407, switched on in the settings; [block] gets its host and request count. */
    private fun withProxyAskingForCredentials(block: (host: String, requests: AtomicInteger) -> Unit) {
        val requests = AtomicInteger()
        // Bound to the loopback address on port 0, so the system picks a free port.
        val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Every request is counted, then gets a Basic challenge and a 407 with no body (-1),
            // and the exchange is closed.
            createContext("/") { requests.incrementAndGet(); it.responseHeaders.add("Proxy-Authenticate", "Basic realm=\"proxy\""); it.sendResponseHeaders(407, -1); it.close() }
            start()
        }
        try {
            val host = "localhost:${proxy.address.port}"
            // Switches the program to this HTTP proxy. isRemote is the switch that the snackbar's
            // Disable button turns off.
            toolbox.settingsManager.settings.update { it.copy(proxy = it.proxy.copy(type = ProxyType.HTTP, host = host, isRemote = true)) }
            block(host, requests)
        } finally {
            // Stopped even when block fails, so no server outlives its test.
            proxy.stop(0)
        }
    }

    /**
     * Clickables with a dismissable ancestor, which are the snackbar's buttons.
     */
    private val snackbarButtons = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss))

    @Test
    fun aProxyAskingForUnknownCredentialsRaisesTheSignal() = withProxyAskingForCredentials { host, _ ->
        val requested = mutableListOf<String>()
        // Collects each host the signal reports.
        toolbox.settingsManager.onProxyCredentialsRequired { requested += it }
        // The read fails on the 407, and runCatching lets the test go on to the check.
        runCatching { URI("http://tools.invalid/").toURL().openStream().close() }
        // Exactly one signal, and it names the proxy's host.
        assertEquals(listOf(host), requested)
    }

    @Test
    fun disableProxyOnTheCredentialsSnackbarSendsTheNextFeedReadDirectAndIsKept() = withFeed("alpha.properties" to "name=Alpha\n1.0=1\n") {
        // The proxy is nested inside the feed, so the feed server stays up while the proxy is
        // switched off.
        withProxyAskingForCredentials { _, requests ->
            show(Screen.Settings(scrollToField = SettingsFields.Proxy))
            // Through the proxy the feed read fails, so no tool is known.
            runBlocking { toolbox.applicationManager.checkForUpdates() }
            assertTrue(toolbox.applicationManager.state.value.remote.isEmpty())
            // Two snackbar buttons appear: Disable proxy and close.
            rule.waitUntil(5_000) { rule.onAllNodes(snackbarButtons).fetchSemanticsNodes().size == 2 }
            // The proxy's fields are shown before the switch-off.
            assertTrue(rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty())
            rule.onAllNodes(snackbarButtons)[0].performClick() // Disable proxy, left of the close button
            rule.waitUntil(5_000) { !toolbox.settingsManager.settings.value.proxy.isRemote }

            // Request count before the second read. It must not grow if that read goes direct.
            val asked = requests.get()
            runBlocking { toolbox.applicationManager.checkForUpdates() }
            assertEquals(asked, requests.get())
            // Read directly, the feed now lists its one tool.
            assertEquals(1, toolbox.applicationManager.state.value.remote.size)
            rule.waitUntil(5_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() } // the proxy's fields are gone
            // The switch-off was also saved.
            rule.waitUntil(5_000) { !SettingsManagerImpl(dataDir).settings.value.proxy.isRemote }
        }
    }

    @Test
    fun credentialsAskedForByTheReadsAtStartAreShownOnceTheWindowIs() = withProxyAskingForCredentials { _, requests ->
        rule.waitUntil(5_000) { SettingsManagerImpl(dataDir).settings.value.proxy.isRemote }
        // The restarted window reads settings from disk, and the wait above made sure the proxy
        // had been saved first.
        val restarted = createToolboxWindow(dataDir)
        rule.waitUntil(5_000) { requests.get() >= 2 } // the tool feed and the update check, read at start
        // One more read through the proxy after start.
        runBlocking { restarted.applicationManager.checkForUpdates() }
        // Content is set only now, after the reads have already asked for credentials.
        rule.setContent { restarted.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, windowWithoutFrame()) }
        // The snackbar still appears, so requests made before the window existed are kept for it.
        rule.waitUntil(5_000) { rule.onAllNodes(snackbarButtons).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun aMalformedIdeTokenShowsItsErrorAndSignsNobodyIn() {
        show(Screen.Settings(scrollToField = SettingsFields.Account))
        waitForAnonymousCard()
        // The second button, the troubleshoot link, opens the token field.
        rule.onAllNodes(buttons)[1].performClick()
        // Counted before typing, so the error is the one extra text.
        val texts = textsBelowTheField()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("not-a-token")
        rule.waitUntil(5_000) { textsBelowTheField() == texts + 1 } // the error
        // A rejected token adds no account.
        assertTrue(toolbox.accountManager.jba.accounts.value.isEmpty())
    }

    @Test
    fun signingInShowsTheAccountAndSigningOutTheAnonymousCard() {
        show(Screen.Settings())
        waitForAnonymousCard()
        // Log in. The account that appears is named after the local user at localhost.
        rule.onAllNodes(buttons)[0].performClick()
        val email = System.getProperty("user.name") + "@localhost"
        rule.waitUntil(5_000) { rule.onAllNodesWithText(email).fetchSemanticsNodes().isNotEmpty() }
        // The active account in the settings is that address.
        assertEquals(email, toolbox.settingsManager.settings.value.jba.active)
        rule.onAllNodes(buttons).onLast().performClick() // log out
        waitForAnonymousCard()
        // Logging out removes the account itself, not just the active choice.
        assertTrue(toolbox.accountManager.jba.accounts.value.isEmpty())
    }

    @Test
    fun aSignInAskedForByTheMenuGoesBackOnceDone() {
        show(Screen.Settings(scrollToField = SettingsFields.Account, navigateBackOnLogin = true))
        waitForAnonymousCard()
        rule.onAllNodes(buttons)[0].performClick()
        // navigateBackOnLogin returns to Main once the log-in finishes.
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("Main")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Runs [block] with the feed replacement serving [tools] (file name to contents) and the settings pointing at it. */
    private fun withFeed(vararg tools: Pair<String, String>, block: () -> Unit) {
        // The feed's own temporary directory, separate from the program's data.
        val feed = Files.createTempDirectory("feed").toFile()
        // The launcher script is copied from the stubs folder, relative to the working directory.
        File("stubs/feed/launcher.sh").copyTo(File(feed, "launcher.sh"))
        // Each tool becomes a properties file under tools/, with its parent folders created first.
        tools.forEach { (name, text) -> File(feed, "tools/$name").apply { parentFile.mkdirs() }.writeText(text) }
        val server = FeedServer(File(feed, "tools")).start()
        try {
            // Points the program at the server. block runs afterwards, so its reads use this feed.
            toolbox.settingsManager.settings.update { it.copy(feedUrl = server.feedUrl) }
            block()
        } finally {
            // Stopped even if block fails.
            server.stop()
        }
    }

    @Test
    fun removeOldVersionsShowsTheModalActionThenReturnsToSettingsWithTheOlderBuildsDeleted() = withFeed("alpha.properties" to "name=Alpha\n1.0=1\n2.0=2\n3.0=3\n") {
        // The implementation's install call puts all three builds on disk.
        val tools = toolbox.applicationManager as ApplicationManagerImpl
        runBlocking {
            // Loads the feed first so the builds to install are known.
            tools.checkForUpdates()
            listOf("1", "2", "3").forEach { tools.installApplication("alpha", it) }
        }
        show(Screen.Settings(scrollToField = SettingsFields.ShellScripts))
        // Heard after the program's own handler; holds the removal until the modal action's screen is the one shown
        val shownWhileRunning = mutableListOf<Screen>()
        // Runs on each progress report of the modal action.
        toolbox.settingsManager.onModalActionProgress {
            // Waits up to 5 s for the modal-action screen. On timeout nothing is recorded, and the
            // single() check below fails.
            runBlocking { withTimeoutOrNull(5_000) { toolbox.navigator.current.first { it is Screen.ModalAction } } }?.let { shownWhileRunning += it }
        }
        clickableNextToCheckbox(1, 1).performClick() // remove old versions, below the shell scripts checkbox
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onLast().performClick() // confirm
        val alpha = dataDir.resolve("tools/alpha").toFile()
        // Only build 1, the oldest, is removed. Builds 2 and 3 stay.
        rule.waitUntil(5_000) { !File(alpha, "1").exists() }
        assertTrue(File(alpha, "2").exists() && File(alpha, "3").exists())
        // The modal-action screen was found current exactly once while the removal ran.
        assertTrue(shownWhileRunning.single() is Screen.ModalAction)
        // Afterwards the window returns to Settings.
        rule.waitUntil(5_000) { toolbox.navigator.current.value is Screen.Settings }
        rule.onNodeWithTag("Settings").assertExists()
    }

    @Test
    fun whatsNewOfANewerProgramInTheFeedShowsItsNotesAndUpdateHandsTheAddressOn() = withFeed("${UpdateManagerImpl.APPLICATION_TYPE}.properties" to "name=App\n99.0=99.0\n") {
        // The restarted window reads settings from disk, so the test waits until the feed address
        // is saved.
        rule.waitUntil(5_000) { SettingsManagerImpl(dataDir).settings.value.feedUrl == toolbox.settingsManager.settings.value.feedUrl }
        val restarted = createToolboxWindow(dataDir) // reads the feed at start
        // Filled by the replaced browser handler below instead of a real browser.
        val opened = mutableListOf<URI>()
        (restarted.osIntegrationManager as OSIntegrationManagerImpl).browser = { opened += it }
        // Waits for the start-up read to report version 99.0 as an update.
        rule.waitUntil(5_000) { restarted.updateManager.status.value.updateAvailable }
        rule.setContent { restarted.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Settings(selectedTab = SettingsTabs.About), windowWithoutFrame()) }
        // Clickable at the end of the About tab: the what's-new link, then the five links
        rule.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 6] }.performClick()
        // The what's-new screen opens.
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("WhatsNewInApp")).fetchSemanticsNodes().isNotEmpty() }
        // The notes are titled with the feed's name and version.
        rule.onNodeWithText("App 99.0").assertExists()
        rule.onAllNodes(hasClickAction()).onLast().performClick() // Update
        // Update passes the homepage address to the browser handler.
        rule.waitUntil(5_000) { opened == listOf(URI(HOMEPAGE_URL)) }
    }

    @Test
    fun aboutLinksReachTheBrowserHandler() {
        val opened = mutableListOf<URI>()
        (toolbox.osIntegrationManager as OSIntegrationManagerImpl).browser = { opened += it }
        show(Screen.Settings(selectedTab = SettingsTabs.About))
        // The last five clickables are the About links.
        val links = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size
        (links - 5 until links).forEach { rule.onAllNodes(hasClickAction())[it].performClick() }
        // Each click reaches the handler, for five addresses in all.
        rule.waitUntil(5_000) { opened.size == 5 }
    }
}
