/*
 * Suspend wrapper that asks the statistics manager to open its event log.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.manager.StatisticsManager

internal suspend fun openEventLog(statisticsManager: StatisticsManager) {
    statisticsManager.openEventLog()
}
