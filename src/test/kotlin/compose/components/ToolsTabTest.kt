/*
 * Exercises the tools tab and the application manager behind it against a local feed server. It
 * covers listing, installing, launching, updating, skipping, rolling back, uninstalling, the new
 * mark, hidden tools, installed-build display, leftover directories, persistence across a restart,
 * and feed parsing. Each test copies the stub launcher and tools into a fresh feed directory, so
 * tests may edit or delete feed files. It writes the feed URL into settings before the toolbox is
 * created and checks for updates once, so the feed is already loaded. Tests render either
 * ToolsList alone through showToolsList or the whole window through showWindow, which rebuilds
 * around a new toolbox whenever shown changes.
 */
package compose.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.datamodel.AppQuality
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import com.jetbrains.toolbox.manager.StorageManagerImpl
import com.jetbrains.toolbox.parseFeed
import com.jetbrains.toolbox.store
import compose.Shortcut
import compose.navigation.hideAvailableTools
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.Properties
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import stubs.feed.FeedServer
import unnamed.NEW_INDICATOR_BACKGROUND
import views.windowKeepingShortcuts

class ToolsTabTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("tools-test")
    /**
     * Copying the stubs lets tests append to or delete feed files without touching the originals.
     */
    private val toolsDir = Files.createTempDirectory("feed").toFile().let { feed ->
        File("stubs/feed/launcher.sh").copyTo(File(feed, "launcher.sh"))
        File("stubs/feed/tools").copyRecursively(File(feed, "tools"))
        File(feed, "tools")
    }
    private val server = FeedServer(toolsDir).start()
    /**
     * The feed URL is stored in settings.properties first. The let only sequences that write
     * before createToolboxWindow reads the directory.
     */
    private val toolbox = Properties().apply { setProperty("feedUrl", server.feedUrl) }
        .store(dataDir.resolve("settings.properties")).let { createToolboxWindow(dataDir) }
    /**
     * The feed is read once here, so every test starts with the feed's builds known to the
     * manager.
     */
    private val tools = (toolbox.applicationManager as ApplicationManagerImpl).also { runBlocking { it.checkForUpdates() } }
    private val alpha = dataDir.resolve("tools/alpha").toFile()
    private val shortcuts = mutableListOf<Shortcut>()
    /**
     * Holding the toolbox in compose state lets a test assign a restarted toolbox and have
     * showWindow's content recompose around it.
     */
    private var shown by mutableStateOf(toolbox)

    @After
    fun stop() = server.stop()

    private fun showToolsList() = rule.setContent {
        CompositionLocalProvider(
            LocalApplicationManager provides tools,
            LocalStatisticsManager provides toolbox.statisticsManager,
            LocalStorageManager provides toolbox.storageManager,
            LocalSettingsManager provides toolbox.settingsManager,
            LocalOsIntegration provides toolbox.osIntegrationManager,
            LocalI18n provides com.jetbrains.toolbox.i18n.i18n,
            LocalNavigator provides NavigatorImpl(null, toolbox.storageManager),
            LocalApplicationWindow provides windowWithoutFrame(),
        ) { ToolsList() }
    }

    /** The program's window over [dataDir] (the one [shown], past onboarding) on its main page; its hotkeys are kept in [shortcuts]. */
    private fun showWindow() {
        shown.onboardingManager.finishTechnicalSteps {}
        shown.endUserAgreementManager.acceptEula(false)
        // key(shown) discards the old content's remembered state when shown is replaced, so a
        // restarted toolbox is drawn from scratch.
        rule.setContent { key(shown) { shown.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, windowKeepingShortcuts(shortcuts)) } }
    }

    /**
     * Polls for up to 5 seconds until at least one node carries the tag.
     */
    private fun waitFor(tag: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun shows(text: String, under: String) =
        rule.onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag(under)), true).fetchSemanticsNodes().isNotEmpty()

    /** Whether [type]'s row draws the "new" mark (a dot in its own colour; it has no label to find it by). */
    private fun marked(type: String) = rule.onNodeWithTag(type).captureToImage().toPixelMap().let { pixels ->
        (0 until pixels.width).any { x -> (0 until pixels.height).any { y -> pixels[x, y].toArgb() == NEW_INDICATOR_BACKGROUND.light.toArgb() } }
    }

    /** Opens [type]'s menu and clicks its item at [index]: the items are told apart by position, their labels are blank. */
    private fun clickMenuItem(type: String, index: Int) {
        // The menu button's tag is MENU_TAG_PREFIX plus the tool type. It is searched in the
        // unmerged tree because the row merges its children.
        rule.onNodeWithTag(MENU_TAG_PREFIX + type, useUnmergedTree = true).performClick()
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[index].performClick()
    }

    /**
     * single() fails unless exactly one tool is installed.
     */
    private fun build() = tools.state.value.local.single().feedItem.build

    @Test
    fun listsTheFeedsToolsAsAvailable() {
        showToolsList()
        listOf("alpha", "beta", "gamma").forEach { rule.onNodeWithTag(it).assertExists() }
    }

    @Test
    fun installUnpacksTheBuildAndListsItInstalled() {
        showToolsList()
        runBlocking { tools.installApplication("alpha", "242.20") }
        // The unpacked archive places the launch script under a directory named after the build.
        assertTrue(File(alpha, "242.20/bin/alpha.sh").isFile)
        assertEquals("242.20", build())
        assertEquals(listOf("242.20"), tools.state.value.remote.first { it.feedItem.applicationType == "alpha" }.installedBuilds)
        // The menu button only appears once the row has switched to its installed form.
        rule.onNodeWithTag(MENU_TAG_PREFIX + "alpha", useUnmergedTree = true).assertExists()
    }

    @Test
    fun clickingAnInstalledToolRunsItsScript() {
        runBlocking { tools.installApplication("beta", "110.7") }
        showToolsList()
        rule.onNodeWithTag("beta").performClick()
        val log = dataDir.resolve("tools/beta/launch.log").toFile()
        // The stub launcher is expected to write launch.log, starting with the build it ran.
        rule.waitUntil(10_000) { log.isFile && log.readText().startsWith("110.7") }
    }

    @Test
    fun checkForUpdatesOffersANewBuildAndUpdateInstallsIt() = runBlocking {
        tools.installApplication("alpha", "242.20")
        // Right after installing the newest build, there is no update to offer.
        assertNull(tools.state.value.local.single().defaultUpdate)
        // Appending this line to alpha's definition publishes build 243.5 under 2024.3.
        File(toolsDir, "alpha.properties").appendText("2024.3=243.5\n")
        tools.checkForUpdates()
        assertEquals("243.5", tools.state.value.local.single().defaultUpdate?.build)
        showWindow()
        clickMenuItem("alpha", 3) // activate, settings, what's new, update
        rule.waitUntil(10_000) { build() == "243.5" }
        assertTrue(File(alpha, "243.5/bin/alpha.sh").isFile)
    }

    @Test
    fun skipFromTheMenuStopsOfferingThatBuild() {
        runBlocking { tools.installApplication("alpha", "241.15") }
        showToolsList()
        // Installing the older build 241.15 leaves 242.20 as the offered update.
        assertEquals("242.20", tools.state.value.local.single().defaultUpdate?.build)
        clickMenuItem("alpha", 5) // with an update and notes: launch, settings, what's new, update, update, skip, ...
        // Skipping clears the offered update.
        rule.waitUntil(5_000) { tools.state.value.local.single().defaultUpdate == null }
    }

    @Test
    fun rollbackReturnsToThePreviousBuild() = runBlocking {
        File(toolsDir, "alpha.properties").appendText("2024.3=243.5\n")
        tools.checkForUpdates()
        tools.installApplication("alpha", "241.15")
        // Updating on the release channel moves from 241.15 to the newest build, 243.5, which
        // leaves 241.15 as the build to roll back to.
        tools.updateApplication("alpha", "release")
        assertEquals("243.5", build())
        showWindow()
        clickMenuItem("alpha", 3) // activate, settings, what's new, rollback (downgrade would give 242.20)
        rule.waitUntil(10_000) { build() == "241.15" }
    }

    @Test
    fun theNewMarkClearsOnceTheToolsPageWasSeenAndStaysClearedAfterARestart() {
        showWindow()
        // Beta starts marked, since nothing in the fresh directory records it as seen.
        assertTrue(marked("beta"))
        rule.mainClock.advanceTimeBy(1_000) // rows take no clicks while the group opens
        rule.onNodeWithTag("beta").performClick()
        waitFor("AvailableTool")
        // Going back from beta's page returns to the main page, where the mark is checked again.
        rule.runOnIdle { shown.navigator.back() }
        waitFor("Main")
        assertFalse(marked("beta"))
        // Waits until the freshness record is saved, so the restart below can read it.
        rule.waitUntil(5_000) { StorageManagerImpl(dataDir).storage.value.toolFreshness.isNotEmpty() }
        // Assigning shown restarts the toolbox over the same directory and, through key, rebuilds
        // the content.
        shown = createToolboxWindow(dataDir)
        waitFor("gamma")
        assertFalse(marked("beta"))
        // Gamma was never opened, so it keeps its mark across the restart.
        assertTrue(marked("gamma"))
    }

    @Test
    fun hiddenAvailableToolsStayHiddenAfterAVisitToSettings() {
        showWindow()
        rule.onNodeWithTag("beta").assertExists()
        // Runs the action registered for the hideAvailableTools hotkey directly instead of
        // pressing keys.
        rule.runOnIdle { shortcuts.first { it.hotkey == hideAvailableTools }.action() }
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("beta")).fetchSemanticsNodes().isEmpty() }
        rule.runOnIdle { shown.navigator.navigate(Screen.Settings()) }
        waitFor("Settings")
        rule.runOnIdle { shown.navigator.back() }
        waitFor("Main")
        // Returning from Settings must not bring the hidden tools back.
        rule.onNodeWithTag("beta").assertDoesNotExist()
    }

    @Test
    fun theInstalledBuildShowsBesideTheVersionWhileItsToggleIsOn() {
        runBlocking { tools.installApplication("alpha", "242.20") }
        showWindow()
        // With neither toggle on, alpha's row does not show the build number.
        assertFalse(shows("242.20", "alpha"))
        toolbox.settingsManager.settings.update { it.copy(internal = it.internal.copy(showInstalledBuild = true)) }
        rule.waitUntil(5_000) { shows("242.20", "alpha") }
        // the other toggle is for tools found on the disk
        toolbox.settingsManager.settings.update { it.copy(internal = it.internal.copy(showInstalledBuild = false, showManuallyInstalledBuild = true)) }
        // With only the toggle for tools found on disk on, the build installed through the manager
        // disappears from the row again.
        rule.waitUntil(5_000) { !shows("242.20", "alpha") }
    }

    @Test
    fun leftoverDirectoriesAreNamedByTheFeedOnceItIsRead() {
        // A config directory for alpha 2024.1 left on disk is a leftover that should be listed.
        Files.createDirectories(dataDir.resolve("config/alpha/2024.1"))
        val definition = File(toolsDir, "alpha.properties")
        val text = definition.readText()
        definition.delete() // the feed names no alpha when the program starts again
        // The restarted toolbox reads a feed without alpha, so the leftover is listed by its type
        // and version.
        shown = createToolboxWindow(dataDir)
        showWindow()
        rule.runOnIdle { shown.navigator.navigate(Screen.LeftoverIDEDirectories()) }
        rule.waitUntil(5_000) { shows("alpha 2024.1", "LeftoverIDEDirectories") }
        definition.writeText(text)
        runBlocking { shown.applicationManager.checkForUpdates() }
        // Once the feed names alpha again, the same entry shows the feed's display name.
        rule.waitUntil(5_000) { shows("Alpha Editor 2024.1", "LeftoverIDEDirectories") }
    }

    @Test
    fun uninstallDialogRemovesTheToolOnConfirmAndKeepsItOnCancel() {
        runBlocking { tools.installApplication("gamma", "33.4") }
        val gamma = dataDir.resolve("tools/gamma").toFile()
        // The dialog shows while info is non-null. Both callbacks clear it, which is how the test
        // sees the dialog close.
        val info = mutableStateOf<ToolUninstallInfo?>(ToolUninstallInfo("Gamma Notes", "gamma", "release"))
        rule.setContent {
            CompositionLocalProvider(
                LocalApplicationManager provides tools,
                LocalStatisticsManager provides toolbox.statisticsManager,
                LocalI18n provides com.jetbrains.toolbox.i18n.i18n,
            ) { UninstallToolDialog(info.value, { info.value = null }, { info.value = null }) }
        }
        // The first clickable cancels: the dialog closes and the tool stays.
        rule.onAllNodes(hasClickAction())[0].performClick()
        rule.waitForIdle()
        assertNull(info.value)
        assertTrue(gamma.exists())
        // Reopens the dialog; this time the second clickable confirms.
        info.value = ToolUninstallInfo("Gamma Notes", "gamma", "release")
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.waitUntil(5_000) { !gamma.exists() && tools.state.value.local.isEmpty() }
    }

    @Test
    fun installedToolsAndTheirSettingsSurviveARestart() = runBlocking {
        tools.installApplication("alpha", "242.20")
        // Changes alpha's maximum memory; the copy keeps every other setting.
        tools.updateSettings("alpha") { it.copy(settingsDTO = it.settingsDTO?.copy(maxMemory = "2048")) }
        // A second manager over the same directory stands in for a restart and reads what the
        // first one saved.
        val restarted = ApplicationManagerImpl(dataDir, SettingsManagerImpl(dataDir))
        val entry = restarted.state.value.local.single()
        assertEquals("242.20", entry.feedItem.build)
        assertEquals("2048", entry.settingsModel.settingsDTO?.maxMemory)
    }

    @Test
    fun aFailedDownloadLeavesNothingBehind() = runBlocking {
        // With alpha's definition gone from the feed, the install cannot download anything, and
        // the test expects no partial directory and no entry.
        File(toolsDir, "alpha.properties").delete()
        tools.installApplication("alpha", "242.20")
        assertFalse(alpha.exists())
        assertTrue(tools.state.value.local.isEmpty())
    }

    @Test
    fun anOnlineToolsMenuRemovesItOnConfirmAndKeepsItOnCancel() {
        runBlocking { tools.installApplication("delta", "10.2") }
        showToolsList()
        val delta = dataDir.resolve("tools/delta").toFile()
        fun remove(answer: Int) {
            // The only clickable inside delta's row is its menu button.
            rule.onNode(hasClickAction() and hasAnyAncestor(hasTestTag("delta"))).performClick()
            rule.onNode(hasClickAction() and hasAnyAncestor(isPopup())).performClick() // an online tool's menu has one item
            // In the confirmation dialog, index 0 cancels and index 1 removes.
            rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[answer].performClick()
        }
        remove(0)
        rule.waitForIdle()
        assertTrue(delta.exists())
        remove(1)
        rule.waitUntil(5_000) { !delta.exists() && tools.state.value.local.isEmpty() }
    }

    @Test
    fun feedLinesKeepTheirFieldsAndTakeKeysAfterTheReleaseNotes() {
        // Fields are tab-separated: type, name, version, build and archive path, then optional
        // release notes and key=value pairs.
        val feed = parseFeed(
            listOf(
                "a\tA\t1.0\t10\tarchives/a-10.zip",
                "b\tB\t2.0\t20\tarchives/b-20.zip\t\tquality=EAP\thome=https://b.test/\tonline=true\tintellij=1024m",
                "c\tC\t3.0\t30\tarchives/c-30.zip\t<p>30</p>\tquality=NIGHTLY",
                "d\tD\t4.0\t40",
            ).joinToString("\n"),
            URI("http://feed.test/tools/feed"),
        )
        // The line without an archive path is dropped, leaving three entries.
        val (a, b, c) = feed
        assertEquals(3, feed.size)
        // The archive path resolves against the feed URI's directory, so tools/feed becomes
        // tools/archives/a-10.zip.
        assertEquals(URI("http://feed.test/tools/archives/a-10.zip"), a.archive)
        // An empty notes field gives null, just like a missing one.
        assertEquals(listOf(null, null, "<p>30</p>"), feed.map { it.item.whatsNew })
        // A missing quality defaults to RELEASE, and NIGHTLY also comes back as RELEASE.
        assertEquals(listOf(AppQuality.RELEASE, AppQuality.EAP, AppQuality.RELEASE), feed.map { it.item.quality })
        assertEquals(listOf("", "https://b.test/", ""), feed.map { it.item.homeUrl })
        assertEquals(listOf(false, true, false), feed.map { it.online })
        // The intellij key supplies the default heap size; lines without it give null.
        assertEquals(listOf(null, "1024m", null), feed.map { it.defaultXmx })
        assertEquals("C", c.item.name)
        assertEquals("20", b.item.build)
    }
}
