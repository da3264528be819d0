/*
 * Shows a modal dialog with a URL field, where the user starts a sign-in, signs up or cancels.
 * Sign-in runs as a SignInCoroutine in a remembered scope, which receives the mutable states for
 * the URL, busy flag, error text and login-started flag and updates them as it goes. While a
 * sign-in runs, the title swaps and the input and primary button are disabled. Once the coroutine
 * sets loginStarted, the dialog closes itself through onClose.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.window.Dialog as WindowDialog

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalServiceManager

import jewel.Button
import jewel.Input
import jewel.unit

import kotlinx.coroutines.launch

import stubs.space.SpaceServer

import unnamed.DIALOG_BACKGROUND

/** Asks for an organisation's URL and signs in to it; closes once the organisation is connected. */
@Composable
fun SignInToSpaceDialog(onSignIn: (EventGenerator) -> Unit, onSignUp: (EventGenerator) -> Unit, onClose: () -> Unit) {
    val i18n = LocalI18n.current
    val serviceManager = LocalServiceManager.current
    val osIntegration = LocalOsIntegration.current
    val scope = rememberCoroutineScope()
    // These states are remembered, so typed text, busy flag and error survive recomposition but
    // not the dialog leaving the composition.
    val url = remember { mutableStateOf("") }
    val signingIn = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val loginStarted = remember { mutableStateOf(false) }
    val instances = serviceManager.serviceInstances.collectAsState()
    // derivedStateOf recomputes the Space accounts only when the instance list changes, and the
    // coroutine reads this live view of it.
    val loggedAccounts = remember { derivedStateOf { instances.value.filterIsInstance<SpaceServiceInstance>() } }
    // Enter and the primary button both end up here, and the EventGenerator tells the coroutine
    // which input started the sign-in.
    val signIn = { generator: EventGenerator ->
        scope.launch {
            SignInCoroutine(i18n, loggedAccounts, serviceManager, onSignIn, generator, signingIn, errorMessage, url, loginStarted)(this)
        }
    }
    // LaunchedEffect(Unit) runs once for as long as this branch stays in the composition, so
    // onClose is called once after the login starts, not on every recomposition.
    if (loginStarted.value) LaunchedEffect(Unit) { onClose() }

    // Dismissing the window, for example by clicking outside, goes through the same onClose as the
    // cancel button.
    WindowDialog(onDismissRequest = onClose) {
        Column(Modifier.width(50.unit).background(DIALOG_BACKGROUND.current(), RoundedCornerShape(1.unit)).padding(3.unit)) {
            // The two AnimatedVisibility blocks take opposite conditions, so exactly one title is
            // visible at a time.
            AnimatedVisibility(!signingIn.value) { Text(i18n.tr(signInTitleStrings[0]), style = MaterialTheme.typography.h6) }
            AnimatedVisibility(signingIn.value) { SignInTitle(i18n)(this) }
            Spacer(Modifier.height(2.unit))
            // The preview handler returns true only for an Enter key-down, which consumes that key
            // and starts a sign-in. Every other key reaches the field as usual.
            Input(
                url.value,
                { url.value = it },
                Modifier.fillMaxWidth().onPreviewKeyEvent {
                    (it.type == KeyEventType.KeyDown && it.key == Key.Enter).also { enter -> if (enter) signIn(EventGenerator.hotkey) }
                },
                enabled = !signingIn.value,
                placeholder = i18n.tr(signInTitleStrings[2]),
                isError = errorMessage.value != null,
            )
            // The error text is visible exactly while errorMessage is non-null, and isError on the
            // input follows the same condition.
            AnimatedVisibility(errorMessage.value != null) { SignInErrorText(i18n, errorMessage)(this) }
            Spacer(Modifier.height(2.unit))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When signUpPage returns null for the typed URL, the button does nothing.
                // Otherwise SignUpOpener receives the page and calls onSignUp.
                TextButton({ SpaceServer.signUpPage(url.value)?.let(SignUpOpener(osIntegration, onSignUp)) }) { Text(i18n.tr("")) }
                Spacer(Modifier.weight(1f))
                Button(i18n.tr(""), onClose)
                Spacer(Modifier.width(1.unit))
                // Disabled while a sign-in runs, like the input, so a second sign-in cannot be
                // started from the button.
                Button(i18n.tr(signInTitleStrings[3]), { signIn(EventGenerator.mouse) }, enabled = !signingIn.value, primary = true)
            }
        }
    }
}
