/*
 * Installs the given build of an application type through installApplication, unchanged.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager

internal suspend fun ApplicationManager.installBuild(applicationType: String, availableBuild: String) {
  installApplication(applicationType, availableBuild)
}
