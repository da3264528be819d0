/*
 * Suspending action that hands application shutdown to exitGracefully, passing the statistics
 * manager along.
 */
package compose.views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ExitGracefullyAction(private val statisticsManager: StatisticsManager) {
    suspend operator fun invoke() {
        exitGracefully(statisticsManager)
    }
}
