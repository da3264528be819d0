/*
 * Composable value that shows the shared new-item indicator for a tool.
 */
package compose.components

import androidx.compose.runtime.Composable

internal val NewToolIndicator: @Composable () -> Unit = {
    NewIndicator()
}
