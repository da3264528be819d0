/*
 * Places the troubleshooting text inside a copy-to-clipboard area within a row. Every parameter
 * passes through unchanged to the clipboard content, which draws the text and handles hover and
 * taps; this function adds only the wrapping.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import components.CopyToClipboard

/**
 * Row content of the Troubleshooting card.
 *
 * Wraps the troubleshooting text in a copy-to-clipboard area.
 */
@Composable
internal fun RowScope.TroubleshootingCardRowContent(
    troubleshootText: AnnotatedString,
    layoutResult: MutableState<TextLayoutResult?>,
    colorDelegate: MutableState<Color>,
    linkHoverColor: Color,
    cursorDelegate: MutableState<PointerIcon>,
    linkColor: Color,
    jba: JetBrainsAccountProvider,
) {
    // The CopyToClipboard lambda supplies the CopyToClipboardScope receiver that the content
    // function requires.
    CopyToClipboard {
        // The content forwards that scope as copyScope to its tap handler.
        TroubleshootingCardClipboardContent(
            troubleshootText = troubleshootText,
            layoutResult = layoutResult,
            colorDelegate = colorDelegate,
            jba = jba,
            linkHoverColor = linkHoverColor,
            cursorDelegate = cursorDelegate,
            linkColor = linkColor
        )
    }
}
