/*
 * Installs a feed item by passing its application type and build to installApplication.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal suspend fun ApplicationManager.installAvailableVersion(
  availableVersion: RemoteFeedItem,
) {
  installApplication(availableVersion.applicationType, availableVersion.build)
}
