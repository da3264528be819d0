/*
 * Defines the immutable data the application manager publishes. It covers installed tools in three
 * lists, feed entries with their builds, per-channel settings and filters, and project entries
 * with the tools that can open them. All are data classes, so changes are made by copy and
 * equality is by value. A feed item's majorVersion defaults to the text before the first dot of
 * its version: "5.3.1" gives "5", and a version without a dot is used whole.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.ActionProgress
import java.nio.file.Path

/** What ApplicationManager knows: installed tools (by the program, by link, found on disk) and the feed. */
data class ApplicationManagerModel(
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val auto: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
) {
    /**
     * Searches local, then auto, then manual, and returns the first entry with the same
     * applicationType. Channel and version are not compared, so with two installs of one tool the
     * first one found wins. Returns null when nothing matches.
     */
    fun matchLocalEntry(remote: ApplicationManagerModelRemoteEntryModel): ApplicationManagerModelLocalEntryModel? =
        (local + auto + manual).firstOrNull { it.feedItem.applicationType == remote.feedItem.applicationType }
}

/**
 * SelfSettings stores one of these per project path as its default open item, and
 * SettingsManagerImpl writes it as applicationId and channelId joined by a newline.
 */
data class ApplicationIdAndChannel(val applicationId: String, val channelId: String)

data class ApplicationManagerModelAdditionalLink(val type: String, val name: String, val link: String)

data class ProductOverview(val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList())

data class TrackingInfo(val applicationName: String, val channelId: String, val reason: String = "")

data class MajorVersion(val name: String)

/** One build of a tool in the feed. */
data class ApplicationManagerModelRemoteFeedItem(
    val applicationType: String,
    val name: String,
    val version: String,
    val build: String,
    val iconUrl: String = "",
    val description: String = "",
    val homeUrl: String = "",
    val whatsNew: String? = null,
    val productOverview: ProductOverview? = null,
    val majorVersion: MajorVersion = MajorVersion(version.substringBefore('.')),
    val launched: String = "",
    val trackingInfo: TrackingInfo = TrackingInfo(name, ""),
    val quality: AppQuality = AppQuality.RELEASE,
) {
    /**
     * Computed on each access, so it follows copies; name "IDE" with version "5.3" gives "IDE
     * 5.3", and the next property appends the build in parentheses.
     */
    val nameAndVersion: String get() = "$name $version"
    val presentableFullNameAndVersionAndBuild: String get() = "$name $version ($build)"
}

/**
 * Another name for the same type; the two are interchangeable.
 */
typealias RemoteFeedItem = ApplicationManagerModelRemoteFeedItem

data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val isOnline: Boolean = true,
    val installedBuilds: Collection<String> = emptyList(),
    val builds: List<RemoteFeedItem> = emptyList(),
)

/**
 * Declared in the order RELEASE, RC, EAP, so ordinal and compareTo follow that order.
 */
enum class AppQuality { RELEASE, RC, EAP }

data class ChannelFilter(val quality: AppQuality? = null, val majorVersion: MajorVersion? = null)

data class ChannelSettings(
    val installAutomatically: Boolean = false,
    val filter: ChannelFilter = ChannelFilter(),
    val installedViaLink: Boolean = false,
    val customName: String? = null,
)

data class QualityItem(val name: String, val description: String?, val order: Int)

data class QualityLevel(val item: QualityItem, val selected: Boolean, val appQuality: AppQuality)

data class QualityFilterModel(val levels: List<QualityLevel> = emptyList())

data class MajorVersionFilterModel(val selected: Boolean = false)

data class FilterModel(
    val quality: QualityFilterModel = QualityFilterModel(),
    val majorVersion: MajorVersionFilterModel = MajorVersionFilterModel(),
)

data class IntelliJModel(val defaultXmx: String, val dataLocation: String)

data class ToolSettingsDTO(val runAsAdmin: Boolean = false, val maxMemory: String? = null, val dataLocation: String? = null)

data class SettingsModel(val intellij: IntelliJModel? = null, val settingsDTO: ToolSettingsDTO? = null)

/** An installed tool. */
data class ApplicationManagerModelLocalEntryModel(
    val id: String,
    val channelId: String,
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val isInstalled: Boolean = true,
    val isDetected: Boolean = false,
    val customItems: Map<String, Any?> = emptyMap(),
    val settings: ChannelSettings? = null,
    val defaultUpdate: RemoteFeedItem? = null,
    val progress: ActionProgress? = null,
    val settingsModel: SettingsModel = SettingsModel(),
    val filter: FilterModel = FilterModel(),
    val logsDirectory: Path? = null,
)

/**
 * Returns the stored logsDirectory, which is null when the entry has none.
 */
fun ApplicationManagerModelLocalEntryModel.getLogsDirectory(): Path? = logsDirectory

data class OpenItem(val key: String, val applicationType: String, val channelId: String, val iconUrl: String, val title: String)

data class ToolOpenItem(val feedItem: ApplicationManagerModelRemoteFeedItem?)

data class ApplicationManagerModelProject(val name: String, val fullPath: String, val displayPath: String)

data class ApplicationManagerModelProjectEntry(
    val key: String,
    val project: ApplicationManagerModelProject,
    val openItems: List<OpenItem> = emptyList(),
    val defaultOpenItemKey: String? = null,
    val openingKey: Any? = null,
    val service: ServiceInstance? = null,
)

/**
 * The value type of Storage.toolFreshness, kept per tool between runs.
 */
enum class Freshness { New, Explored }
