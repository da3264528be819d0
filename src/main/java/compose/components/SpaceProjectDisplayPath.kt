/*
 * Shows a project's display path as text read from a mutable state.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SpaceProjectDisplayPath(displayPath: MutableState<String>) {
    Text(displayPath.value)
}
