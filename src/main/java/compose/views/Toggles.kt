/*
 * Shows two toggles bound to one remembered boolean, so flipping the enabled toggle also moves the
 * disabled one. The content is a lambda with a RowScope receiver, for use inside an enclosing row.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.Toggle
import jewel.unit

internal object Toggles {
    val content: @Composable RowScope.() -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(2.unit)) {
            // remember keeps the value across recompositions; without it, every recomposition
            // would reset both toggles to off.
            val state = remember { mutableStateOf(false) }
            // The change callback is remembered with state as its key, so the same lambda instance
            // is passed on each recomposition.
            Toggle(
                state.value,
                remember(state) { { checked: Boolean -> state.value = checked } }
            )
            // Same state, shown in a disabled toggle
            Toggle(
                state.value,
                {},
                enabled = false
            )
        }
    }
}
