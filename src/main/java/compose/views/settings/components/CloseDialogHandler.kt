/*
 * Event callback that hides a dialog by setting its shared Boolean state to false, ignoring the
 * generator.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.analytics.EventGenerator

internal class CloseDialogHandler(private val dialogState: MutableState<Boolean>) : (EventGenerator) -> Unit {
  override fun invoke(generator: EventGenerator) {
    dialogState.value = false
  }
}
