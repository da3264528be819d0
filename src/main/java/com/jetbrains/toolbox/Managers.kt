/*
 * Declares the services the UI talks to: tools, updates, leftover directories, desktop
 * integration, settings, news, the agreement, resource loading and theme. State is exposed as
 * StateFlow to observe, changes as suspend calls, and one-off events as Subscriptions returned by
 * subscribe-style methods. The tool and disk-usage services are CoroutineScopes, so their
 * implementations own a scope for background work.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SettingsModel
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.interop.ThemeCallback
import compose.components.Launcher
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface ApplicationManager : CoroutineScope {
    /**
     * A snapshot of every tool, split into local, auto and remote entries.
     */
    val state: StateFlow<ApplicationManagerModel>
    suspend fun checkForUpdates()
    /**
     * The build is the build string exactly as the feed lists it.
     */
    suspend fun installApplication(applicationType: String, build: String)
    /**
     * channelId names the tool's channel; ApplicationManagerImpl keeps a single one per tool.
     */
    suspend fun updateApplication(applicationType: String, channelId: String)
    suspend fun updateLocalApplication(applicationType: String, channelId: String)
    suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String)
    suspend fun rollbackApplication(applicationType: String, channelId: String)
    suspend fun downgradeApplication(applicationType: String, channelId: String)
    suspend fun uninstallApplication(applicationType: String, channelId: String)
    suspend fun activateApplication(applicationType: String, channelId: String, feedItem: ApplicationManagerModelRemoteFeedItem?)
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)
    /**
     * With purge true, the rollback build is removed as well.
     */
    suspend fun purgeOldVersions(purge: Boolean)
    suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings)
    /**
     * The transform gets the current SettingsModel and returns the new one; ApplicationManagerImpl
     * stores only its settings DTO.
     */
    fun updateSettings(id: String, transform: (SettingsModel) -> SettingsModel)
    /** Moves an installed tool by [offset] places in the list. */
    fun moveApplication(applicationType: String, offset: Int)
}

interface UpdateManager {
    /**
     * The program's own update status, as a flow to observe.
     */
    val status: StateFlow<UpdateInfo>
}

interface ApplicationDiskUsage : CoroutineScope {
    /**
     * Directories of tools no longer installed, recomputed as the installed set changes.
     */
    val leftoverIDEDirs: StateFlow<List<LeftoverIDEDirectoryInfo>>
    suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>)
}

interface OSIntegrationManager {
    val fileManagerName: String
    fun openUrl(url: String)
    fun openLogFile()
    /**
     * Returns true only if the file exists and was handed to the desktop.
     */
    suspend fun locateToolLogFile(path: Path): Boolean
    suspend fun launch(instance: ServiceInstance, launcher: Launcher)
    suspend fun installSpaceApp(instance: SpaceServiceInstance)
    /** Links handed to the program (install a tool). */
    fun subscribe(handler: (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem>
}

interface SettingsManager : CoroutineScope {
    /**
     * Mutable so callers can replace the settings; ApplicationManagerImpl reads feedUrl and
     * internal.useStaging from it.
     */
    val settings: MutableStateFlow<SelfSettings>
    fun setProxyPassword(password: String)
    /**
     * These two signals come in pairs around long operations; ApplicationManagerImpl's purge emits
     * progress and then finished.
     */
    fun onModalActionProgress(handler: (String) -> Unit): Subscription<String>
    fun onModalActionFinished(handler: (Unit) -> Unit): Subscription<Unit>
    fun onProxyCredentialsRequired(handler: (proxyUrl: String) -> Unit): Subscription<String>
}

interface FeedjetManager {
    /** News about this program's own current version. */
    fun subscribe(handler: (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem>
}

interface EndUserAgreementManager {
    var accepted: Boolean
    val euaText: String
    fun acceptEula(allowStatistics: Boolean)
}

interface ExternalResourceLoader {
    suspend fun load(src: String): ByteArray
}

interface ThemeManager {
    val isDarkTheme: Boolean
    /**
     * The callback through which the native side reports theme changes.
     */
    val nativeThemeCallback: ThemeCallback
}
