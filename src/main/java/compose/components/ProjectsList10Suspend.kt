package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.flow.update

internal class ProjectsList10Suspend(private val domain: String, private val storageManager: StorageManager, private val storageDelegate: State<Storage>, private val listExpandedStateDelegate: MutableState<Boolean>) {
    suspend operator fun invoke() {
        val newDisplayStateMap = storageDelegate.value.displayProjectLists.toMutableMap()
        newDisplayStateMap[this.domain] = this.listExpandedStateDelegate.value
        (this.storageManager.storage).update { it.copy(displayProjectLists = newDisplayStateMap) }
    }
}
