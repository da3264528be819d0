/*
 * Asks the application manager to activate one local entry's application type on its channel,
 * passing the feed item of an optional custom open item.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem

internal class ActivateApplicationAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) {
    suspend fun activate() {
        // A missing custom item gives null here; a value of another type makes the cast throw.
        applicationManager.activateApplication(
            entry.feedItem.applicationType,
            entry.channelId,
            (entry.customItems[toolOpenItemKey] as ToolOpenItem?)?.feedItem
        )
    }

    companion object {
        // Key of the custom open item whose feed item is passed on activation.
        private val toolOpenItemKey = "⸸\uF88Fgسɋڼग़~\u0010ЩÄ̇\u00044۷"
    }
}
