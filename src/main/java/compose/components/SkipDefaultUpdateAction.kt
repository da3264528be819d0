/*
 * Lets a caller skip the default update for one local entry's application type and channel.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class SkipDefaultUpdateAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) {
    /**
     * Suspends until the manager finishes and returns its result unchanged.
     */
    suspend fun skip() = applicationManager.skipDefaultUpdateItem(entry.feedItem.applicationType, entry.channelId)
}
