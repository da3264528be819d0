/*
 * Renders one snackbar from the SnackbarData a host supplies. The message is the body, and the
 * action slot holds a row with the action button, when an action label exists, plus an icon button
 * wired to dismiss.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.IconButton
import jewel.icons.icon.Clear
import jewel.unit
import jewel.icons.Icon as Icons

/** A snackbar with its message, its action (when it has one) and a button that dismisses it. */
@Composable
fun DismissableSnackbar(data: SnackbarData) {
    Snackbar(
        Modifier.padding(1.unit),
        action = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With no label there is no action button, but the clear button next to it still
                // lets the user close the snackbar.
                data.actionLabel?.let { label -> TextButton(data::performAction) { Text(label) } }
                IconButton(Icons.Clear, null, data::dismiss)
            }
        },
    ) { Text(data.message) }
}
