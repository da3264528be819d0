/*
 * Defines the user's settings as nested immutable data classes with defaults, the enums they use,
 * and two copy helpers for per-project choices. SettingsManagerImpl reads every field from its own
 * properties key and falls back to these defaults, so a default here is also what a missing key
 * means.
 */
package com.jetbrains.toolbox.datamodel

import java.util.Locale

enum class Theme { Light, Dark, System }

enum class UILanguage(val tag: String) {
    English("en"),
    German("de"),
    French("fr");

    /** The language's own name for itself, as the JDK gives it. */
    val title: String get() = Locale.forLanguageTag(tag).let { it.getDisplayName(it) }
}

enum class ProxyType { DISABLED, HTTP, SOCKS }

/** Skia render API; [DEFAULT] lets the library choose. */
enum class GraphicsApi {
    DEFAULT, SOFTWARE_FAST, OPENGL;

    companion object {
        /**
         * Every constant in declaration order, with DEFAULT first.
         */
        val AVAILABLE = values().toList()
    }
}

data class UISettings(
    val windowMode: Boolean = false,
    val language: UILanguage = UILanguage.English,
    val theme: Theme = Theme.System,
)

/**
 * reuseWindowTimeoutMillis defaults to 60 000 ms, one minute.
 */
data class InternalSettings(
    val reuseWindowTimeoutMillis: Long = 60_000,
    val allowKitchenSink: Boolean = false,
    val graphicsApi: GraphicsApi = GraphicsApi.DEFAULT,
    val useStaging: Boolean = false,
    val showInstalledBuild: Boolean = false,
    val showManuallyInstalledBuild: Boolean = false,
)

data class StatisticsSettings(val enabled: Boolean = false)

data class ProxyAuth(val username: String = "")

data class ProxySettings(
    val type: ProxyType = ProxyType.DISABLED,
    val host: String = "",
    val auth: ProxyAuth = ProxyAuth(),
    val isRemote: Boolean = false,
)

/**
 * Null means no active account; SettingsManagerImpl then writes no jba.active key.
 */
data class JbaSettings(val active: String? = null)

data class ShellScriptsSettings(val enabled: Boolean = false)

/** The user's settings; saved by SettingsManagerImpl. */
data class SelfSettings(
    val ui: UISettings = UISettings(),
    val internal: InternalSettings = InternalSettings(),
    val statistics: StatisticsSettings = StatisticsSettings(),
    val proxy: ProxySettings = ProxySettings(),
    val jba: JbaSettings = JbaSettings(),
    val shellScripts: ShellScriptsSettings = ShellScriptsSettings(),
    val hiddenProjects: Set<String> = emptySet(),
    val projectDefaultOpenItems: Map<String, ApplicationIdAndChannel> = emptyMap(),
    /** Where the tool feed is read from: the feed replacement on this machine (stubs/feed). */
    val feedUrl: String = "http://localhost:8765/feed",
) {
    /**
     * Returns a new SelfSettings. Hiding a path that is already hidden, or unhiding one that is
     * not, leaves the set as it was.
     */
    fun markProjectHidden(path: String, hidden: Boolean) =
        copy(hiddenProjects = if (hidden) hiddenProjects + path else hiddenProjects - path)

    /**
     * Replaces any earlier item stored for the same path.
     */
    fun setProjectDefaultOpenItem(path: String, item: ApplicationIdAndChannel) =
        copy(projectDefaultOpenItems = projectDefaultOpenItems + (path to item))
}
