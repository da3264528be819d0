/*
 * Handles a confirmed service disconnect. It launches a coroutine on the service manager that
 * disconnects the instance, then records an analytics event, and afterwards closes the dialog. The
 * event is a logout for services that require login and a remove for the others. The dialog state
 * is cleared right after the launch, so the dialog closes without waiting for the disconnect to
 * finish.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

internal class DisconnectServiceHandler(
    private val serviceManager: ServiceManager,
    private val instance: ServiceInstance,
    private val statisticsManager: StatisticsManager,
    private val projectsManager: ProjectsManager<ApplicationManagerModelProjectEntry>,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>
) : (EventGenerator) -> Unit {
    override fun invoke(generator: EventGenerator) {
        // serviceManager serves as the coroutine scope here, so the disconnect, the event and the
        // refresh run asynchronously after invoke has returned.
        serviceManager.launch {
            serviceManager.disconnect(instance.id)
            // requiresLogin on the parent decides which action is recorded. Both branches send the
            // same service id, source and generator.
            if (instance.parent.requiresLogin) { //inform analytics that it was removed by user using the logout button
                statisticsManager.event(
                    Counters.UI.ServicesActions,
                    EventAction.logout + EventData.Service(instance.parent.fusId) + EventSource.serviceTab + generator
                )

                // Only the login-required branch refreshes the project list, and it does so after
                // the disconnect has been awaited in this coroutine.
                projectsManager.refresh()
            } else { //inform analytics that it was removed by user using the remove service button
                statisticsManager.event(
                    Counters.UI.ServicesActions,
                    EventAction.remove + EventData.Service(instance.parent.fusId) + EventSource.serviceTab + generator
                )
            }
        }
        // Setting the state to null hides the dialog. This line runs on the caller's thread before
        // the launched work completes.
        disconnectServiceDialogState.value = null
    }
}
