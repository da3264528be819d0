/*
 * Dismisses the disconnect-service dialog by clearing its shared state to null when invoked,
 * ignoring the event generator it receives.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ServiceInstance

internal class CloseDisconnectDialogHandler(
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>
) : (EventGenerator) -> Unit {
    override fun invoke(generator: EventGenerator) {
        disconnectServiceDialogState.value = null
    }
}
