/*
 * Builds a click handler that opens the log file with statistics scoped to a settings-invoked
 * context.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * Returns a lambda, so nothing runs until it is clicked; each click creates a new context scope
 * around openLogFile.
 */
internal fun OSIntegrationManager.openLogFileClick(statisticsManager: StatisticsManager): () -> Unit = {
    statisticsManager.withContextProvider(
        OpenLogFileStatContextScope(InvokedThrough.SETTINGS)
    ).using { openLogFile() }
}
