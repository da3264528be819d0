/*
 * Final wizard step that hides the application window and starts the graceful exit in a coroutine,
 * because exiting suspends and invoke cannot.
 */
package compose.views

import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.components.WizardScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideWindowStep(
    private val window: ApplicationWindow,
    private val coroutineScope: CoroutineScope,
    private val statisticsManager: StatisticsManager
) : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        // Hide the window before exiting.
        window.window?.isVisible = false

        // launch returns at once; the wizard is never advanced here.
        coroutineScope.launch { ExitGracefullyAction(statisticsManager).invoke() }
    }
}
