/*
 * Provides a box whose content receives a scope for copying text to the clipboard, plus a
 * ready-made copy button built on that box. Every copy goes through the scope, which sets the text
 * and raises the box's flag, so the box overlays a check mark at its top end. The button also
 * keeps its own flag, which swaps its copy icon for a check mark.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import compose.components.decorations.rememberResettableState
import jewel.Icon
import jewel.icons.icon.Checkmark
import jewel.icons.icon.Copy
import jewel.unit
import jewel.icons.Icon as Icons

/**
 * Size argument shared by the check mark and copy icons.
 */
val COPY_BUTTON_SIZE = 3.unit

/** What a [CopyToClipboard] box hands its content: a way to copy text and show that it was copied. */
interface CopyToClipboardScope {
    fun copy(text: String)
}

private class CopyToClipboardScopeImpl(
    private val clipboard: ClipboardManager,
    private val onCopied: () -> Unit,
) : CopyToClipboardScope {
    override fun copy(text: String) {
        clipboard.setText(AnnotatedString(text))
        // Runs only after the text is handed to the clipboard, so the check mark follows an actual
        // copy call.
        onCopied()
    }
}

/** A box whose [content] can copy text; a check mark shows for a while after each copy. */
@Composable
fun CopyToClipboard(modifier: Modifier = Modifier, content: @Composable CopyToClipboardScope.() -> Unit) {
    val copied = rememberResettableState(false)
    val clipboard = LocalClipboardManager.current
    // Keyed on the clipboard manager, so the content keeps one scope object across recompositions
    // and gets a new one only when the manager changes.
    val scope = remember(clipboard) { CopyToClipboardScopeImpl(clipboard) { copied.value = true } }
    Box(modifier) {
        // The content is drawn first, so the check mark lies over it in the top-end corner.
        scope.content()
        if (copied.value) Icon(Icons.Checkmark, null, 2.unit, COPY_BUTTON_SIZE, Modifier.align(Alignment.TopEnd))
    }
}

/** Copies [textToCopy] on a click; shows a check mark instead of the copy icon for a while after. */
@Composable
fun CopyToClipboardButton(
    textToCopy: String,
    label: String? = null,
    color: Color = LocalContentColor.current,
    modifier: Modifier = Modifier,
) = CopyToClipboard(modifier) {
    // This flag is separate from the box's: a click raises both, so the icon swaps and the box
    // also shows its own check mark.
    val copied = rememberResettableState(false)
    Row(Modifier.clickable { copy(textToCopy); copied.value = true }, verticalAlignment = Alignment.CenterVertically) {
        // The label doubles as the icon's content description; without a label the icon has none.
        Icon(if (copied.value) Icons.Checkmark else Icons.Copy, label, 2.unit, COPY_BUTTON_SIZE, tint = color)
        if (label != null) Text(label, color = color)
    }
}
