/*
 * Lets a caller update one local entry's application type on that entry's channel.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class UpdateApplicationAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) {
    /**
     * Suspends until the manager's update finishes and returns its result unchanged.
     */
    suspend fun update() = applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
}
