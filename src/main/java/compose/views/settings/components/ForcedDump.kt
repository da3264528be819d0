/*
 * Forces an analytics dump through the statistics manager and then shows a statistics-sent
 * snackbar; if the dump call throws, no snackbar appears.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

internal suspend fun forcedDumpAndNotify(statisticsManager: StatisticsManager, snackbarManager: SnackbarManager) {
    statisticsManager.forcedDumpJBAnalytics()
    snackbarManager.showSnackbar(SnackbarInfo.statisticsWasSent())
}
