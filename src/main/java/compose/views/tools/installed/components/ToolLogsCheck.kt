/*
 * Tries to reveal a tool's log file through the OS integration; when no logs directory is known or
 * the file isn't located, it shows a snackbar naming the feed item instead.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.getLogsDirectory
import com.jetbrains.toolbox.manager.SnackbarManager

// Reveals the tool's log file, or shows a snackbar when it can't be located.
suspend fun ToolLogsCheck(
    tool: ApplicationManagerModelLocalEntryModel,
    osIntegration: OSIntegrationManager,
    snackbarManager: SnackbarManager,
    feedItem: ApplicationManagerModelRemoteFeedItem
) {
    val path = tool.getLogsDirectory()
    // A null directory skips the locate call entirely, and a false result from it falls through to
    // the same snackbar.
    if (path != null && osIntegration.locateToolLogFile(path)) {
        return
    } else {
        snackbarManager.showSnackbar(
            SnackbarInfo.toolLogsNotFound(feedItem.name)
        )
    }
}
