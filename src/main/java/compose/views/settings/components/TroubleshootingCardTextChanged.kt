/*
 * Acts as a text-change callback: it stores the typed text and, for non-blank input, tries that
 * text as an IDE token in a coroutine on the account provider, driving loader and error state.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

internal class TroubleshootingCardTextChanged(
    private val jba: JetBrainsAccountProvider,
    private val errorState: MutableState<Boolean>,
    private val textState: MutableState<String>,
    private val loaderState: MutableState<Boolean>,
    private val onTroubleshootEnd: () -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) {
        errorState.value = false
        textState.value = it
        // Blank input only clears the error and skips the token check.
        if (it.isNotBlank()) {
            loaderState.value = true
            jba.launch {
                val result = jba.tryHandleIDEToken(it)
                errorState.value = !result
                loaderState.value = false

                // On success the field is emptied before onTroubleshootEnd runs.
                if (!errorState.value) {
                    textState.value = ""
                    onTroubleshootEnd()
                }
            }
        }
    }

}
