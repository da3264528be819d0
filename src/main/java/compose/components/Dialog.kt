/*
 * Shows a modal window dialog with a title, a message and two buttons, and tells each callback how
 * the user chose. A dismiss request from the window calls onDismiss with the hotkey generator,
 * while both buttons pass the mouse generator. Both callbacks own closing the dialog: nothing here
 * hides it.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import jewel.Button
import jewel.unit
import unnamed.DIALOG_BACKGROUND
import androidx.compose.ui.window.Dialog as WindowDialog

/** A modal confirmation: [title], [message], and a dismiss and a confirm button; Esc dismisses. */
@Composable
fun Dialog(
    title: String,
    message: String,
    onConfirm: (EventGenerator) -> Unit,
    confirmText: String,
    dismissText: String,
    onDismiss: (EventGenerator) -> Unit,
) = WindowDialog(onDismissRequest = { onDismiss(EventGenerator.hotkey) }) {
    // The background is applied before the padding, so the rounded background also covers the
    // 3-unit inner margin.
    Column(
        Modifier.width(50.unit).background(DIALOG_BACKGROUND.current(), RoundedCornerShape(4.dp)).padding(3.unit),
        verticalArrangement = Arrangement.spacedBy(2.unit),
    ) {
        Text(title, style = MaterialTheme.typography.h5)
        Text(message)
        // The buttons are pushed to the end of the full-width row and kept 1 unit apart, with
        // dismiss left of confirm.
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(1.unit, androidx.compose.ui.Alignment.End)) {
            Button(dismissText, { onDismiss(EventGenerator.mouse) })
            // Only the confirm button is primary and default; the dismiss button stays plain.
            Button(confirmText, { onConfirm(EventGenerator.mouse) }, primary = true, isDefault = true)
        }
    }
}
