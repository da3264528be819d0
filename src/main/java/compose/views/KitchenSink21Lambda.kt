package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSink21Lambda(
    internal val textState: MutableState<String>
) : (String) -> Unit {

    override operator fun invoke(value: String) {
        textState.value = value
    }
}
