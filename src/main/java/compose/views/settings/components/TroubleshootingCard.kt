/*
 * Builds the sign-in troubleshooting card around remembered MutableState holders: typed text,
 * error flag, loader flag, text layout result, link colour and cursor. The holders go to the row
 * content and the text-changed handler. This composable reads only the error and loader flags to
 * decide what shows below the input. The end of troubleshooting is reported to the caller through
 * onTroubleshootEnd, which both the handler and the bottom link row receive.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Avatar
import compose.components.Loader
import compose.components.layout.Card
import jewel.Input
import unnamed.LINK_HOVER_COLOR

// Sign-in troubleshooting: the user pastes the token the IDE shows; a token that the sign-in service refuses shows an error.
@Composable
fun TroubleshootingCard(jba: JetBrainsAccountProvider, onTroubleshootEnd: () -> Unit) {
    val i18n = LocalI18n.current
    val textState = remember { mutableStateOf("") }
    val errorState = remember { mutableStateOf(false) }
    val loaderState = remember { mutableStateOf(false) }
    // Stays null until the text is laid out; while it is null, the hover and tap handlers treat
    // every position as off-link.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val linkColor = MaterialTheme.colors.secondary
    // Seeded with the theme's secondary colour at first composition, and not reset by later theme
    // changes because remember has no key.
    val colorDelegate = remember { mutableStateOf(linkColor) }
    val cursorDelegate = remember { mutableStateOf(PointerIcon.Default) }
    // Rebuilt on every recomposition; the row content gets this instance for its link hit tests.
    val text = AnnotatedString(i18n.tr(""))
    Card(header = i18n.tr(""), image = { Avatar("") }) {
        Row { TroubleshootingCardRowContent(text, layoutResult, colorDelegate, LINK_HOVER_COLOR.current(), cursorDelegate, linkColor, jba) }
        Input(
            textState.value,
            TroubleshootingCardTextChanged(jba, errorState, textState, loaderState, onTroubleshootEnd),
            isError = errorState.value,
        )
        // The error text and the loader are independent flags, so both can show at once.
        if (errorState.value) Text(i18n.tr(""), color = MaterialTheme.colors.error)
        if (loaderState.value) Loader()
        Row { TroubleshootingCardLinkRow(onTroubleshootEnd, loaderState, i18n) }
    }
}
