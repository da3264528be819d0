/*
 * Shows the current error message, translated and in the theme's onError colour. It shows nothing
 * while the error state is null.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.xnap.commons.i18n.I18n

/**
 * Functional type to specify a composable for displaying the current error message.
 */
private typealias ErrorTextComposable = @Composable AnimatedVisibilityScope.() -> Unit

internal class SignInErrorText(
        private val i18n: I18n,
        private val errorMessageState: MutableState<String?>
)
{
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Reading the state here makes this recompose whenever the message changes.
        errorMessageState.value?.let {
            Text(i18n.tr(errorMessageState.value), color = MaterialTheme.colors.onError)
        }
    }
}
