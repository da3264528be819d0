/*
 * Shows the anonymous account card with a sign-in button and a troubleshooting link. Once
 * troubleshooting is chosen, the troubleshooting card takes its place until that card's callback
 * clears the flag.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Avatar
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.layout.Card
import jewel.Button
import kotlinx.coroutines.launch

// The account card while nobody is signed in: sign in, or troubleshoot the sign-in with a token from the IDE.
@Composable
fun AnonymousCard() {
    val i18n = LocalI18n.current
    val jba = LocalAccountManager.current.jba
    val troubleshootingState = remember { mutableStateOf(false) }
    val loggingInState = remember { mutableStateOf(false) }
    if (troubleshootingState.value) {
        TroubleshootingCard(jba) { troubleshootingState.value = false }
        // Returning early keeps the anonymous card out of the composition while the
        // troubleshooting card is shown.
        return
    }
    Card(
        header = i18n.tr(""),
        image = { Avatar("") },
        actionButtons = {
            Button(i18n.tr(""), {
                // The flag disables the sign-in button and shows the loader. It is cleared in the
                // launched coroutine after jba.login returns.
                loggingInState.value = true
                jba.launch {
                    jba.login()
                    loggingInState.value = false
                }
            }, enabled = !loggingInState.value, primary = true)
        },
    ) {
        FadeInOut(loggingInState.value) { LoggingInLoader(i18n)(this) }
        LinkButton(i18n.tr(""), { troubleshootingState.value = true })
    }
}
