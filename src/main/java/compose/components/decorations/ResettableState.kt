package compose.components.decorations

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A state class that resets its value to a given [initialValue] after a specified [timeout] delay.
 *
 * @param T The type of the state value.
 * @param initialValue The value to set when the state is reset.
 * @param scope The [CoroutineScope] to launch the reset coroutine in.
 * @param timeout Time delay in milliseconds to wait before resetting the value.
 * @param onReset An optional action to perform when the state is reset.
 */
class ResettableState<T>(
    private val initialValue: T,
    private val scope: CoroutineScope,
    private val timeout: Long,
    private val onReset: (() -> Unit)? = null
) : MutableState<T> {

    private val _state = mutableStateOf(initialValue)
    private var _job: Job? = null

    override var value: T
        get() = _state.value
        set(tempValue) {
            _job?.cancel()
            _state.value = tempValue
            _job = scope.launch {
                delay(timeout)
                _state.value = initialValue
                onReset?.invoke()
            }
        }

    /**
     * Destructures the state into its value and a setter function.
     */
    override operator fun component1(): T = value
    override operator fun component2(): (T) -> Unit = { value = it }
}
