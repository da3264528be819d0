/*
 * Builds the project list from two sources: paths recorded by each installed tool, and
 * repositories of each connected organisation instance. Every entry is offered to every installed
 * tool. A collector started at construction rebuilds the list whenever the application state, the
 * settings or the service instances change. Opening a project launches a tool and then rebuilds
 * the list again. Hidden paths are removed last, and an entry's default tool comes from the
 * settings when an installed tool matches.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProject
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import stubs.space.SpaceServer

/**
 * The projects the installed tools opened (each tool's record `.recent-projects` in its folder, one path a line)
 * and the repositories of the connected organisations, each with the installed tools that can open it.
 * Hidden projects and each project's default open item are kept in the settings.
 */
class ProjectsManagerImpl(
    private val applicationManager: ApplicationManagerImpl,
    private val settingsManager: SettingsManager,
    private val serviceManager: ServiceManager,
    private val dataDir: Path = DataDir.path,
) : ProjectsManager<ApplicationManagerModelProjectEntry>, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {

    override val projects = MutableStateFlow<List<ApplicationManagerModelProjectEntry>>(emptyList())

    init {
        // Each source has a current value, so combine emits as soon as collection starts and then
        // once per change of any source; each emission runs a full refresh on the IO scope.
        launch {
            combine(applicationManager.state, settingsManager.settings, serviceManager.serviceInstances) { _, _, _ -> }
                .collect { refresh() }
        }
    }

    /**
     * Local, auto and manual entries together, keeping only installed tools; a tool listed in
     * several groups appears several times.
     */
    private fun tools() = applicationManager.state.value.let { it.local + it.auto + it.manual }.filter { it.isInstalled }

    /**
     * An application type T resolves to dataDir/tools/T, the folder holding that tool's
     * .recent-projects record.
     */
    private fun toolDir(tool: ApplicationManagerModelLocalEntryModel) = dataDir.resolve("tools").resolve(tool.feedItem.applicationType)

    private fun ApplicationManagerModelLocalEntryModel.openItem() =
        OpenItem(id, feedItem.applicationType, channelId, feedItem.iconUrl, feedItem.name)

    override suspend fun refresh() {
        val settings = settingsManager.settings.value
        val tools = tools()
        val openItems = tools.map { it.openItem() }
        // The default key is taken in this order: the settings' choice for this path when an
        // installed tool matches its application id and channel; else the tool that recorded the
        // path; else the first open item; else null when no tool is installed.
        fun entry(project: ApplicationManagerModelProject, service: ServiceInstance?, openedBy: ApplicationManagerModelLocalEntryModel?): ApplicationManagerModelProjectEntry {
            val default = settings.projectDefaultOpenItems[project.fullPath]
            val defaultKey = openItems.firstOrNull { it.applicationType == default?.applicationId && it.channelId == default.channelId }?.key
            return ApplicationManagerModelProjectEntry(project.fullPath, project, openItems, defaultKey ?: openedBy?.id ?: openItems.firstOrNull()?.key, service = service)
        }
        // Later records win. If tool A lists /p and tool B lists /p and /q, the flat list
        // (/p,A),(/p,B),(/q,B) is reversed and deduplicated to (/q,B),(/p,B), so /p is attributed
        // to B and the order is reversed. Blank lines are ignored, and a tool without a record
        // adds nothing.
        val opened = tools.flatMap { tool ->
            val record = toolDir(tool).resolve(".recent-projects")
            (if (Files.exists(record)) Files.readAllLines(record) else emptyList()).filter { it.isNotBlank() }.map { it to tool }
        }.reversed().distinctBy { it.first }
        // A local entry uses the path as both its full and displayed path, takes its last segment
        // as the name, and carries no service.
        val local = opened.map { (path, tool) -> entry(ApplicationManagerModelProject(File(path).name, path, path), null, tool) }
        // Only organisation instances contribute repositories. Their entries name no opening tool,
        // so their default comes from the settings or the first installed tool.
        val remote = serviceManager.serviceInstances.value.filterIsInstance<SpaceServiceInstance>().flatMap { instance ->
            SpaceServer.repositories(dataDir, instance.domain).map { entry(ApplicationManagerModelProject(it.name, it.path, it.displayPath), instance, null) }
        }
        // The hidden-path filter applies to local and remote entries alike, and the list is
        // replaced in one assignment.
        projects.value = (local + remote).filter { it.project.fullPath !in settings.hiddenProjects }
    }

    /** Opens [entry] with [item], else its default open item: runs that tool's launcher with the project's path. */
    override suspend fun open(entry: ApplicationManagerModelProjectEntry, item: OpenItem?) {
        // Without an item and with no open item matching the default key, nothing is launched and
        // no refresh happens.
        val openItem = item ?: entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey } ?: return
        // Waits on whatever launchTool returns, if anything, on the IO dispatcher; only then
        // refreshes, so the list reflects what the run changed on disk.
        withContext(Dispatchers.IO) { applicationManager.launchTool(openItem.applicationType, entry.project.fullPath)?.waitFor() }
        refresh()
    }
}
