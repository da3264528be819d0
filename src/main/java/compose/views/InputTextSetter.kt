/*
 * A text-change callback that writes each new value into the held MutableState, so composables
 * reading that state recompose.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class InputTextSetter(
    internal val textState: MutableState<String>
) : (String) -> Unit {

    override operator fun invoke(value: String) {
        textState.value = value
    }
}
