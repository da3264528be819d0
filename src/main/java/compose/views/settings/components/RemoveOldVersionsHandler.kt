/*
 * Event callback that closes the dialog, then purges old versions in a coroutine, raising a
 * separate flag for the purge's duration.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator

import kotlinx.coroutines.launch

internal class RemoveOldVersionsHandler(
  private val applicationManager: ApplicationManager,
  private val dialogState: MutableState<Boolean>,
  private val removingState: MutableState<Boolean>,
) : (EventGenerator) -> Unit {
  override fun invoke(generator: EventGenerator) {
    dialogState.value = false
    // Launched in applicationManager's scope, so invoke returns before purgeOldVersions finishes.
    applicationManager.launch {
      removingState.value = true
      applicationManager.purgeOldVersions(false)
      removingState.value = false
    }
  }
}
