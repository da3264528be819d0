/*
 * Keeps one resettable Boolean Compose state per project, keyed by the entry's key, in a map that
 * both methods share. rememberResettableListState fills the map for a whole list, and getOrPut
 * returns a stored state or remembers and stores a new one.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import compose.components.decorations.rememberResettableState
import kotlinx.coroutines.CoroutineScope

public class ResettableStatesHolder(
    private val coroutineScope: CoroutineScope,
    private val openingStateDuration: Long,
) {

    private val resettableStates = mutableMapOf<String, MutableState<Boolean>>()


    @Composable
    public fun rememberResettableListState(projects: List<ApplicationManagerModelProjectEntry>) {
        // For duplicate keys associateBy keeps the state of the last entry.
        val map = projects.associateBy(
            keySelector = { entry -> entry.key },
            valueTransform = {
                rememberResettableState(
                    it.openingKey,
                    false,
                    openingStateDuration,
                    coroutineScope
                )
            }
        )
        // Without keys, remember runs putAll only on first composition, so states of later-added
        // projects are not stored here.
        remember {
            resettableStates.putAll(map)
        }
    }

    @Composable
    public fun getOrPut(
        project: ApplicationManagerModelProjectEntry,
        coroutineScope: CoroutineScope
    ): MutableState<Boolean> {
        val key = project.key
        // A new state uses the passed coroutineScope, not the holder's.
        return resettableStates[key] ?: rememberResettableState(
            project.openingKey,
            false,
            openingStateDuration,
            coroutineScope
        ).also { state ->
            resettableStates[key] = state
        }
    }

}
