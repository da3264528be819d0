/*
 * Bundles a tool's name, type, channel and remove flag; defaults are false and mouse.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

public data class ToolUninstallInfo(
    val name: String,
    val applicationType: String,
    val channelId: String,
    val remove: Boolean = false,
    val eventGenerator: EventGenerator = EventGenerator.mouse,
)
