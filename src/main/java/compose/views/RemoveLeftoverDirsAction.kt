/*
 * Suspending action that passes the directory list fixed at construction to removeLeftoverIDEDirs,
 * running in whatever coroutine launched it.
 */
package compose.views

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlinx.coroutines.CoroutineScope

class RemoveLeftoverDirsAction(
        private val diskUsageManager: ApplicationDiskUsage,
        private val infos: List<LeftoverIDEDirectoryInfo>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        diskUsageManager.removeLeftoverIDEDirs(infos)
    }
}
