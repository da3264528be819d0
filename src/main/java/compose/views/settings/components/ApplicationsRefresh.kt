/*
 * Asks the application manager to refresh its applications list, tagging the request as caused by
 * a configuration change.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

internal suspend fun scheduleApplicationsListRefresh(applicationManager: ApplicationManager) {
    applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED)
}
