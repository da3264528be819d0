/*
 * Appends one line per statistics event to a log file in the data directory, but only while
 * statistics are enabled in the settings. Every reporting method funnels through record, which
 * checks the setting on each call, so switching it takes effect at once. The remaining members
 * only log the file's location or open it.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import java.awt.Desktop
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption.APPEND
import java.nio.file.StandardOpenOption.CREATE
import java.time.Instant
import org.tinylog.kotlin.Logger

/**
 * Records statistics events into the local event log `logs/events.log` of the data directory while
 * `statistics.enabled` is set; the analytics server itself is not part of this program.
 */
class StatisticsManagerImpl(
    private val settingsManager: SettingsManager,
    dataDir: Path = DataDir.path,
) : StatisticsManager {
    val eventLog: Path = dataDir.resolve("logs").resolve("events.log")

    /**
     * When statistics are disabled this returns before any file access, so the log may not exist
     * at all.
     */
    private fun record(name: String, data: Any) {
        if (!settingsManager.settings.value.statistics.enabled) return
        // Locking on the manager keeps concurrent callers from interleaving their lines.
        synchronized(this) {
            Files.createDirectories(eventLog.parent)
            // Each line holds the ISO-8601 instant, the name and the data's toString, separated by
            // spaces. CREATE with APPEND starts the file on the first write and adds to it
            // afterwards.
            Files.writeString(eventLog, "${Instant.now()} $name $data\n", CREATE, APPEND)
        }
    }

    override fun event(event: Counters.UI, data: EventData) = record(event.name, data)

    override fun notifyMessage(message: String) = record("message", message)

    /**
     * The action, generator, tool type, build and source are merged with plus into one data value.
     */
    override fun whatsNew(
        action: EventAction, generator: EventGenerator, feedItem: ApplicationManagerModelRemoteFeedItem, eventSource: EventSource,
    ) = record("whatsNew", action + generator + EventData.Tool(feedItem.applicationType) + EventData.Build(feedItem.build) + eventSource)

    override fun reportActionUpdateApplication(where: String, channelID: String, reason: String) =
        record("updateApplication", EventData("where" to where, "channel" to channelID, "reason" to reason))

    /**
     * Each call of using records the context under "context" before running its block.
     */
    override fun withContextProvider(context: Any) = StatisticsContext(context) { record("context", it) }

    /** Events are written as they come, so there is nothing left to send. */
    override suspend fun forcedDumpJBAnalytics() {
        Logger.info("Statistics are in $eventLog")
    }

    override suspend fun openEventLog() {
        // Opens the file with the desktop's default application only when it exists and opening
        // files is supported; otherwise it only logs a warning.
        if (Files.exists(eventLog) && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
            Desktop.getDesktop().open(eventLog.toFile())
        else Logger.warn("Cannot open $eventLog")
    }
}
