/*
 * Checks the projects list against tools that really ran. The init block points the settings at a
 * stub feed server, installs two tools and launches alpha with two temporary project paths. That
 * launch leaves alpha's recent-projects record, which the list is built from. Each test then
 * starts fresh managers over the same data directory with start and renders ProjectsList through
 * show, supplying the managers as composition locals. Finally it reads back the record files and
 * the saved settings to confirm that opening, default open items and hidden projects persist.
 */
package compose.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.createToolboxWindow
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import stubs.feed.FeedServer

class ProjectsTabTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("projects-test")
    /**
     * Serves the stub tools under stubs/feed/tools; stop shuts the server down after each test.
     */
    private val server = FeedServer(File("stubs/feed/tools")).start()
    private val first = Files.createTempDirectory("first").toString()
    private val second = Files.createTempDirectory("second").toString()

    init {
        // The settings file is written before any manager exists, so the application manager reads
        // this feed URL.
        Files.writeString(dataDir.resolve("settings.properties"), "feedUrl=${server.feedUrl}\n")
        val tools = createToolboxWindow(dataDir).applicationManager as ApplicationManagerImpl
        runBlocking {
            // The feed is loaded first, since the installs below look their builds up in it.
            tools.checkForUpdates()
            tools.installApplication("alpha", "242.20")
            tools.installApplication("beta", "110.7")
        }
        // The launch is asserted non-null and awaited, so alpha has recorded first and then second
        // before any test runs.
        tools.launchTool("alpha", first, second)!!.waitFor()
    }

    @After
    fun stop() = server.stop()

    /** Starts the program's managers over the data directory, as a start of the program does. */
    private fun start(): ToolboxWindow = createToolboxWindow(dataDir).also { runBlocking { it.projectsManager.refresh() } }

    private fun show(toolbox: ToolboxWindow) = rule.setContent {
        CompositionLocalProvider(
            LocalProjectsManager provides toolbox.projectsManager,
            LocalStorageManager provides toolbox.storageManager,
            LocalSettingsManager provides toolbox.settingsManager,
            LocalI18n provides com.jetbrains.toolbox.i18n.i18n,
        ) { ProjectsList() }
    }

    /**
     * Each line of a tool's record is one opened project path, in the order the projects were
     * opened.
     */
    private fun record(type: String) = dataDir.resolve("tools/$type/.recent-projects").toFile().readLines()

    private fun name(path: String) = File(path).name

    /** Shows the list and opens the menu of the first project. */
    private fun openMenuOfFirst() = start().let { toolbox ->
        show(toolbox)
        // Menu buttons show a vertical ellipsis. The button at first's index in the manager's
        // order is first's menu, because the list draws projects in that order.
        rule.onAllNodesWithText("\u22EE")[toolbox.projectsManager.projects.value.indexOfFirst { it.key == first }].performClick()
    }

    @Test
    fun listsTheProjectsTheToolsOpened() {
        show(start())
        rule.onNodeWithText(name(first)).assertExists()
        rule.onNodeWithText(name(second)).assertExists()
    }

    @Test
    fun clickOpensTheProjectInItsTool() {
        show(start())
        rule.onNodeWithText(name(first)).performClick()
        // The click reopens first through alpha, which appends it to the record after the two
        // paths from init.
        rule.waitUntil(10_000) { record("alpha") == listOf(first, second, first) }
    }

    @Test
    fun anotherOpenItemOpensThereAndStaysTheDefault() {
        openMenuOfFirst()
        rule.onNodeWithText("Beta Studio").performClick()
        // Beta has no record until it opens a project, so the file's existence is checked before
        // it is read.
        rule.waitUntil(10_000) { dataDir.resolve("tools/beta/.recent-projects").toFile().let { it.exists() && it.readLines() == listOf(first) } }
        // A new SettingsManagerImpl reads the saved file, so this checks that the choice was
        // written to disk and not only held in memory.
        rule.waitUntil(10_000) { SettingsManagerImpl(dataDir).settings.value.projectDefaultOpenItems[first]?.applicationId == "beta" }
        // A fresh start reads beta back as first's default open item.
        assertEquals("beta", start().projectsManager.projects.value.first { it.key == first }.defaultOpenItemKey)
    }

    @Test
    fun hiddenProjectLeavesTheListAndStaysHidden() {
        openMenuOfFirst()
        // The hide item is the last clickable entry in the popup menu.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText(name(first)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(name(second)).assertExists()
        // Waits until the saved settings list first as its only hidden project.
        rule.waitUntil(10_000) { SettingsManagerImpl(dataDir).settings.value.hiddenProjects == setOf(first) }
        // Hiding lives only in the settings: a restart lists second alone, while alpha's record
        // still names both paths.
        assertEquals(listOf(second), start().projectsManager.projects.value.map { it.key })
        assertEquals(listOf(first, second), record("alpha"))
    }
}
