/*
 * Hands URLs and files to the desktop through replaceable browser and opener functions, and relays
 * install links through a Signal. Opening needs both an existing file and a desktop that supports
 * the action; otherwise it logs a warning or returns false.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import compose.components.Launcher
import java.awt.Desktop
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import org.tinylog.kotlin.Logger

/** Hands URLs and files to the desktop's own handlers (java.awt.Desktop), where the desktop offers them. */
class OSIntegrationManagerImpl(private val dataDir: Path = DataDir.path) : OSIntegrationManager {
    /**
     * Anything may publish here; subscribe attaches handlers to it.
     */
    val links = Signal<RemoteFeedItem>()

    override val fileManagerName: String = ""

    /**
     * Both checks are needed, because getDesktop throws where no desktop is supported.
     */
    private fun supports(action: Desktop.Action) = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action)

    /** The browser handler that URLs are handed to: the desktop's browser. */
    var browser: (URI) -> Unit = { uri ->
        if (supports(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(uri)
        else Logger.warn("No browser to open $uri")
    }

    override fun openUrl(url: String) = browser(URI(url))

    /** The desktop's open action that files and folders are handed to; false where the desktop has none. */
    var opener: (File) -> Boolean = { file -> supports(Desktop.Action.OPEN).also { if (it) Desktop.getDesktop().open(file) } }

    private fun open(file: File): Boolean = file.exists() && opener(file)

    override fun openLogFile() {
        // The program's own log lives at logs/app.log under the data directory.
        if (!open(dataDir.resolve("logs").resolve("app.log").toFile())) Logger.warn("Cannot open the log file")
    }

    override suspend fun locateToolLogFile(path: Path): Boolean = Files.exists(path) && open(path.toFile())

    override suspend fun launch(instance: ServiceInstance, launcher: Launcher) {
        // Only Space instances open anything; other instance kinds do nothing.
        if (instance is SpaceServiceInstance) openUrl(instance.instanceUrl)
    }

    override suspend fun installSpaceApp(instance: SpaceServiceInstance) = openUrl(instance.instanceUrl)

    override fun subscribe(handler: (RemoteFeedItem) -> Unit) = links.subscribe(handler)
}
