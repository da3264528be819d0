/*
 * Remembers a ResettableState, a MutableState built from an initial value, a coroutine scope, a
 * timeout (3000 ms by default) and an optional onReset. The first overload keeps one instance for
 * as long as it stays in the composition. The second builds a new instance whenever key changes
 * and also accepts a scope from the caller.
 */
package compose.components.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import kotlinx.coroutines.CoroutineScope

const val RESETTABLE_STATE_TIMEOUT = 3000L

@Composable
fun <T> rememberResettableState(
    initialValue: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    onReset: (() -> Unit)? = null,
): MutableState<T> {
    val scope = rememberCoroutineScope()
    // Has no keys, so changes to initialValue, timeout or onReset after the first composition are
    // ignored.
    return remember {
        ResettableState(
            initialValue = initialValue,
            scope = scope,
            timeout = timeout,
            onReset = onReset,
        )
    }
}

@Composable
fun <T> rememberResettableState(
    key: Any?,
    initialValue: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    scope: CoroutineScope = rememberCoroutineScope(),
    onReset: (() -> Unit)? = null,
): MutableState<T> {
    // The state is recreated whenever the key changes
    return remember(key) {
        ResettableState(
            initialValue = initialValue,
            scope = scope,
            timeout = timeout,
            onReset = onReset,
        )
    }
}
