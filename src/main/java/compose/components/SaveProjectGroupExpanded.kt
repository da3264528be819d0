/*
 * Records whether one project group is shown expanded. Invoking the instance rewrites the stored
 * settings flow: it copies the display map, sets this domain's entry to the current expanded flag
 * and emits a copied Storage.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.flow.update

internal class SaveProjectGroupExpanded(private val domain: String, private val storageManager: StorageManager, private val storageState: State<Storage>, private val expandedState: MutableState<Boolean>) {
    suspend operator fun invoke() {
        (this.storageManager.storage).update {
            val newDisplayStateMap = it.displayProjectLists.toMutableMap()
            // An earlier entry for the same domain is overwritten. The map is a fresh copy, so the
            // previous Storage value keeps its old map.
            newDisplayStateMap[this.domain] = this.expandedState.value
            it.copy(displayProjectLists = newDisplayStateMap)
        }
    }
}
