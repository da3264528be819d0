package compose.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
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
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import com.jetbrains.toolbox.parseFeed
import com.jetbrains.toolbox.store
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.Properties
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import stubs.feed.FeedServer

class ToolsTabTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("tools-test")
    private val toolsDir = Files.createTempDirectory("feed").toFile().let { feed ->
        File("stubs/feed/launcher.sh").copyTo(File(feed, "launcher.sh"))
        File("stubs/feed/tools").copyRecursively(File(feed, "tools"))
        File(feed, "tools")
    }
    private val server = FeedServer(toolsDir).start()
    private val toolbox = Properties().apply { setProperty("feedUrl", server.feedUrl) }
        .store(dataDir.resolve("settings.properties")).let { createToolboxWindow(dataDir) }
    private val tools = (toolbox.applicationManager as ApplicationManagerImpl).also { runBlocking { it.checkForUpdates() } }
    private val alpha = dataDir.resolve("tools/alpha").toFile()

    @After
    fun stop() = server.stop()

    private fun showToolsList() = rule.setContent {
        CompositionLocalProvider(
            LocalApplicationManager provides tools,
            LocalStatisticsManager provides toolbox.statisticsManager,
            LocalStorageManager provides toolbox.storageManager,
            LocalOsIntegration provides toolbox.osIntegrationManager,
            LocalI18n provides com.jetbrains.toolbox.i18n.i18n,
            LocalNavigator provides NavigatorImpl(null, toolbox.storageManager),
            LocalApplicationWindow provides windowWithoutFrame(),
        ) { ToolsList() }
    }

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
        assertTrue(File(alpha, "242.20/bin/alpha.sh").isFile)
        assertEquals("242.20", build())
        assertEquals(listOf("242.20"), tools.state.value.remote.first { it.feedItem.applicationType == "alpha" }.installedBuilds)
        rule.onNodeWithTag(MENU_TAG_PREFIX + "alpha", useUnmergedTree = true).assertExists()
    }

    @Test
    fun clickingAnInstalledToolRunsItsScript() {
        runBlocking { tools.installApplication("beta", "110.7") }
        showToolsList()
        rule.onNodeWithTag("beta").performClick()
        val log = dataDir.resolve("tools/beta/launch.log").toFile()
        rule.waitUntil(10_000) { log.isFile && log.readText().startsWith("110.7") }
    }

    @Test
    fun checkForUpdatesOffersANewBuildAndUpdateInstallsIt() = runBlocking {
        tools.installApplication("alpha", "242.20")
        assertNull(tools.state.value.local.single().defaultUpdate)
        File(toolsDir, "alpha.properties").appendText("2024.3=243.5\n")
        tools.checkForUpdates()
        assertEquals("243.5", tools.state.value.local.single().defaultUpdate?.build)
        tools.updateApplication("alpha", "release")
        assertEquals("243.5", build())
        assertTrue(File(alpha, "243.5/bin/alpha.sh").isFile)
    }

    @Test
    fun rollbackReturnsToThePreviousBuild() = runBlocking {
        tools.installApplication("alpha", "241.15")
        tools.updateApplication("alpha", "release")
        assertEquals("242.20", build())
        tools.rollbackApplication("alpha", "release")
        assertEquals("241.15", build())
    }

    @Test
    fun uninstallDialogRemovesTheToolOnConfirmAndKeepsItOnCancel() {
        runBlocking { tools.installApplication("gamma", "33.4") }
        val gamma = dataDir.resolve("tools/gamma").toFile()
        val info = mutableStateOf<ToolUninstallInfo?>(ToolUninstallInfo("Gamma Notes", "gamma", "release"))
        rule.setContent {
            CompositionLocalProvider(
                LocalApplicationManager provides tools,
                LocalStatisticsManager provides toolbox.statisticsManager,
                LocalI18n provides com.jetbrains.toolbox.i18n.i18n,
            ) { UninstallToolDialog(info.value, { info.value = null }, { info.value = null }) }
        }
        rule.onAllNodes(hasClickAction())[0].performClick()
        rule.waitForIdle()
        assertNull(info.value)
        assertTrue(gamma.exists())
        info.value = ToolUninstallInfo("Gamma Notes", "gamma", "release")
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.waitUntil(5_000) { !gamma.exists() && tools.state.value.local.isEmpty() }
    }

    @Test
    fun installedToolsAndTheirSettingsSurviveARestart() = runBlocking {
        tools.installApplication("alpha", "242.20")
        tools.updateSettings("alpha") { it.copy(settingsDTO = it.settingsDTO?.copy(maxMemory = "2048")) }
        val restarted = ApplicationManagerImpl(dataDir, SettingsManagerImpl(dataDir))
        val entry = restarted.state.value.local.single()
        assertEquals("242.20", entry.feedItem.build)
        assertEquals("2048", entry.settingsModel.settingsDTO?.maxMemory)
    }

    @Test
    fun aFailedDownloadLeavesNothingBehind() = runBlocking {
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
            rule.onNode(hasClickAction() and hasAnyAncestor(hasTestTag("delta"))).performClick()
            rule.onNode(hasClickAction() and hasAnyAncestor(isPopup())).performClick() // an online tool's menu has one item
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
        val feed = parseFeed(
            listOf(
                "a\tA\t1.0\t10\tarchives/a-10.zip",
                "b\tB\t2.0\t20\tarchives/b-20.zip\t\tquality=EAP\thome=https://b.test/\tonline=true\tintellij=1024m",
                "c\tC\t3.0\t30\tarchives/c-30.zip\t<p>30</p>\tquality=NIGHTLY",
                "d\tD\t4.0\t40",
            ).joinToString("\n"),
            URI("http://feed.test/tools/feed"),
        )
        val (a, b, c) = feed
        assertEquals(3, feed.size)
        assertEquals(URI("http://feed.test/tools/archives/a-10.zip"), a.archive)
        assertEquals(listOf(null, null, "<p>30</p>"), feed.map { it.item.whatsNew })
        assertEquals(listOf(AppQuality.RELEASE, AppQuality.EAP, AppQuality.RELEASE), feed.map { it.item.quality })
        assertEquals(listOf("", "https://b.test/", ""), feed.map { it.item.homeUrl })
        assertEquals(listOf(false, true, false), feed.map { it.online })
        assertEquals(listOf(null, "1024m", null), feed.map { it.defaultXmx })
        assertEquals("C", c.item.name)
        assertEquals("20", b.item.build)
    }
}
