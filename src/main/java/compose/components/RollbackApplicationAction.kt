/*
 * Lets a caller roll back one local entry's application type on that entry's channel.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class RollbackApplicationAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) {
    /**
     * Suspends until the manager's rollback finishes and returns its result unchanged.
     */
    suspend fun rollback() = applicationManager.rollbackApplication(entry.feedItem.applicationType, entry.channelId)
}
