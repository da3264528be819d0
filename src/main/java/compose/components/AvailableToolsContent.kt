/*
 * Renders the available tools group row by row, passing each AvailableTool the current toggling
 * flag and whether the row follows another.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.components.layout.CollapsibleColumnScope

/**
 * Content of the available tools group of [ToolsList].
 *
 * Shows one [AvailableTool] per entry of [availableTools], passing the
 * current value of [togglingState] and whether the entry is not the first.
 **/
internal class AvailableToolsContent(
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val togglingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        for ((index, availableTool) in availableTools.withIndex()) {
            // togglingState.value is read during composition, so changing it recomposes every row;
            // index > 0 is false only for the first row.
            AvailableTool(
                availableTool,
                togglingState.value,
                index > 0,
            )
        }
    }
}
