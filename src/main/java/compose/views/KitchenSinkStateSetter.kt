/*
 * Wraps a MutableState as a String callback that replaces its value.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkStateSetter(private val inputState: MutableState<String>) : (String) -> Unit {
	override fun invoke(var1: String) {
		// Writing value makes Compose recompose readers of this state.
		this.inputState.value = var1
	}
}
