/*
 * Pointer handlers for the troubleshooting card's annotated text. They share one TextLayoutResult
 * state, which the layout handler fills. Hover and tap both turn a pointer position into a
 * character offset and look for a link annotation there, so they agree on what counts as a link.
 * The hover handler sets both colour and cursor, while the reset handler touches only the cursor.
 */
package compose.views.settings.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import components.CopyToClipboardScope
import compose.components.LinkTag

/**
 * Maps the position to a character offset, then returns the URL of the first link annotation
 * covering that single offset; returns null when there is no layout yet or no link at that offset.
 */
private fun AnnotatedString.linkAt(layoutResult: TextLayoutResult?, position: Offset): String? {
    val offset = layoutResult?.getOffsetForPosition(position) ?: return null
    return getStringAnnotations(LinkTag.LINK_URL_ANNOTATION_TAG, offset, offset).firstOrNull()?.item
}

/** Over a link: hover colour and hand cursor; elsewhere the link colour and the default cursor. */
internal class TroubleshootingCardHoverHandler(
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val annotatedLinkString: AnnotatedString,
    private val linkHoverColor: Color,
    private val linkColor: Color,
    private val colorDelegate: MutableState<Color>,
    private val cursorDelegate: MutableState<PointerIcon>,
) : (Offset) -> Boolean {
    override fun invoke(position: Offset): Boolean {
        // Hit-tests against the layout stored at the time of the event, so a stale layout gives
        // stale answers until the layout handler runs again.
        val overLink = annotatedLinkString.linkAt(layoutResult.value, position) != null
        colorDelegate.value = if (overLink) linkHoverColor else linkColor
        cursorDelegate.value = if (overLink) PointerIcon.Hand else PointerIcon.Default
        return false
    }
}

/**
 * Resets only the cursor; the colour keeps whatever the hover handler last set.
 */
internal class TroubleshootingCardCursorReset(private val cursorDelegate: MutableState<PointerIcon>) : () -> Boolean {
    override fun invoke(): Boolean {
        cursorDelegate.value = PointerIcon.Default
        return false
    }
}

/**
 * Stores each new layout so that later hit tests use current glyph positions.
 */
internal class TroubleshootingCardLayoutHandler(private val layoutResult: MutableState<TextLayoutResult?>) : (TextLayoutResult) -> Unit {
    override fun invoke(result: TextLayoutResult) {
        layoutResult.value = result
    }
}

/** A tap that is not on a link copies the text. */
internal suspend fun PointerInputScope.TroubleshootingCardPointerInput(
    layoutResult: MutableState<TextLayoutResult?>,
    annotatedLinkString: AnnotatedString,
    jba: JetBrainsAccountProvider,
    copyScope: CopyToClipboardScope,
) = detectTapGestures { position ->
    if (annotatedLinkString.linkAt(layoutResult.value, position) == null) copyScope.copy(annotatedLinkString.text)
}
