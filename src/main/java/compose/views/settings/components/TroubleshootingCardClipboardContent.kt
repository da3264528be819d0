/*
 * Renders the troubleshooting text with handling for pointer hover, pointer exit and taps. The
 * layout, hover and tap handlers all receive the same layoutResult state, so all three share one
 * text layout. The hover handler and the exit reset get the colour and cursor states. The
 * enclosing copy-to-clipboard scope goes to the tap handler.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import components.CopyToClipboardScope
import compose.jewel.cursor

/**
 * Troubleshooting text shown inside the copy-to-clipboard area.
 *
 * Hovering over links updates the text colour and the cursor; taps are handled
 * by a pointer input keyed on the text.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun CopyToClipboardScope.TroubleshootingCardClipboardContent(
    troubleshootText: AnnotatedString,
    layoutResult: MutableState<TextLayoutResult?>,
    colorDelegate: MutableState<Color>,
    linkHoverColor: Color,
    cursorDelegate: MutableState<PointerIcon>,
    linkColor: Color,
    jba: JetBrainsAccountProvider,
) {
    // Reading cursorDelegate.value here makes this Text recompose with the new icon whenever that
    // state changes.
    Text(
        text = troubleshootText,
        modifier = Modifier
            .cursor(cursorDelegate.value)
            .pointerMoveFilter(
                onMove = remember(layoutResult, troubleshootText, colorDelegate, linkHoverColor, cursorDelegate, linkColor) {
                    // This handler is remembered, so one instance survives recompositions; a new
                    // one is built only when one of the six keys changes.
                    TroubleshootingCardHoverHandler(
                        layoutResult = layoutResult,
                        annotatedLinkString = troubleshootText,
                        linkHoverColor = linkHoverColor,
                        linkColor = linkColor,
                        colorDelegate = colorDelegate,
                        cursorDelegate = cursorDelegate,
                    )
                },
                onExit = remember(cursorDelegate) { TroubleshootingCardCursorReset(cursorDelegate) }
            )
            .pointerInput(troubleshootText.text) {
                // The block is keyed on the plain string only, so it restarts when the characters
                // change but not when only the annotations, jba or layoutResult change, and it
                // keeps the values it captured.
                TroubleshootingCardPointerInput(
                    layoutResult = layoutResult,
                    annotatedLinkString = troubleshootText,
                    jba = jba,
                    copyScope = this@TroubleshootingCardClipboardContent,
                )
            },
        onTextLayout = remember(layoutResult) { TroubleshootingCardLayoutHandler(layoutResult) }
    )
}
