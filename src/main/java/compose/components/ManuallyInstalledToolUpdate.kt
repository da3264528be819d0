/*
 * Asks the application manager to update the locally installed application, identified by the
 * entry's feed application type and channel.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class ManuallyInstalledToolUpdate(
  private val applicationManager: ApplicationManager,
  private val entry: ApplicationManagerModelLocalEntryModel
) {
  suspend operator fun invoke() {
    applicationManager.updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
  }
}
