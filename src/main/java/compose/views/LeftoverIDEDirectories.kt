/*
 * Screen listing leftover IDE directories, grouped by the application that owned them. It collects
 * the disk-usage manager's directory flow as state, groups the entries by application and merges
 * each group into a single DirectoryInfo. It then sorts the applications by full name and hands
 * all of this to LeftoverIDEDirectoriesList, with a delete-all footer shown while there is
 * something to delete. Two pieces of state drive confirmation: one holds the application awaiting
 * a single delete, the other flags the delete-all prompt. The factory functions below set or clear
 * these and report statistics events.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.manager.StatisticsManager

import components.layout.View

import compose.components.decorations.SecondaryText

import jewel.unit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.APP_HORIZONTAL_PADDING

// Screen.LeftoverIDEDirectories: the configuration and cache directories of tools that are no longer installed.
@Composable
fun LeftoverIDEDirectories() {
    val i18n = LocalI18n.current
    val diskUsageManager = LocalDiskUsage.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val localScope = rememberCoroutineScope()
    // collectAsState recomposes the screen whenever the disk-usage manager publishes a new list.
    val leftoverIDEDirectoryInfos by diskUsageManager.leftoverIDEDirs.collectAsState()
    val confirmDeleteAllState = remember { mutableStateOf(false) }
    // null means no single-application delete is awaiting confirmation.
    val confirmDeleteState = remember { mutableStateOf<Application?>(null) }
    // The remember is keyed on emptiness, so the state is rebuilt with the current value each time
    // the list switches between empty and non-empty. Between such switches, values written by the
    // list survive recomposition.
    val noDirectoriesVisibleState = remember(leftoverIDEDirectoryInfos.isEmpty()) { mutableStateOf(leftoverIDEDirectoryInfos.isEmpty()) }
    val groupedDirectoryInfos = leftoverIDEDirectoryInfos.groupBy { it.application }
    // groupBy never creates an empty group, so maxOf always has an element. For example, two
    // directories of one application sized 100 and 250, last modified at t1 < t2, combine into
    // DirectoryInfo(350, t2).
    val combinedInfos = groupedDirectoryInfos.mapValues { (_, infos) ->
        DirectoryInfo(infos.sumOf { it.info.size }, infos.maxOf { it.info.lastModified })
    }

    View(
        footerVisible = !noDirectoriesVisibleState.value,
        footer = {
            Box(Modifier.fillMaxWidth().padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 2.unit)) {
                LeftoverIDEDirectoriesFooter(i18n, confirmDeleteAllState).Content()
            }
        },
    ) {
        LeftoverIDEDirectoriesList(
            i18n,
            confirmDeleteAllState,
            noDirectoriesVisibleState,
            confirmDeleteState,
            groupedDirectoryInfos,
            statisticsManager,
            diskUsageManager,
            leftoverIDEDirectoryInfos,
            groupedDirectoryInfos.keys.sortedBy { it.fullName },
            combinedInfos,
            osIntegrationManager,
            localScope,
        )()
    }
}

@Composable
internal fun NoDirectoriesMessage() {
    SecondaryText("")
}

/**
 * Returns a DeleteLeftoverEventHandler holding the application, its directories, the managers and
 * the pending-confirmation state.
 */
internal fun confirmDeleteAction(
    statisticsManager: StatisticsManager,
    application: Application,
    infos: List<LeftoverIDEDirectoryInfo>,
    diskUsageManager: ApplicationDiskUsage,
    confirmDeleteState: MutableState<Application?>,
): (EventGenerator) -> Unit = DeleteLeftoverEventHandler(statisticsManager, application, infos, diskUsageManager, confirmDeleteState)

/**
 * Clears the pending state only if it still names this application, so cancelling an older prompt
 * cannot wipe a newer request.
 */
internal fun cancelDeleteAction(application: Application, confirmDeleteState: MutableState<Application?>): (EventGenerator) -> Unit = {
    if (confirmDeleteState.value == application) confirmDeleteState.value = null
}

internal fun confirmDeleteAllAction(
    statisticsManager: StatisticsManager,
    infos: List<LeftoverIDEDirectoryInfo>,
    diskUsageManager: ApplicationDiskUsage,
    confirmDeleteAllState: MutableState<Boolean>,
): (EventGenerator) -> Unit = { generator ->
    statisticsManager.event(Counters.UI.LeftoverIDEDirectories, EventAction.delete + generator)
    diskUsageManager.launch(block = RemoveLeftoverDirsAction(diskUsageManager, infos))
    confirmDeleteAllState.value = false
}

/**
 * Dismissing only closes the prompt; no statistics event is sent.
 */
internal fun dismissDeleteAllAction(confirmDeleteAllState: MutableState<Boolean>): (EventGenerator) -> Unit = {
    confirmDeleteAllState.value = false
}

/**
 * Replaces any earlier pending application, so only one single-delete confirmation is tracked at a
 * time.
 */
internal fun requestDeleteAction(application: Application, confirmDeleteState: MutableState<Application?>): () -> Unit = {
    confirmDeleteState.value = application
}

// The directory's path; a click shows it in the file manager.
internal fun tooltipContent(
    info: LeftoverIDEDirectoryInfo,
    statisticsManager: StatisticsManager,
    localScope: CoroutineScope,
    osIntegrationManager: OSIntegrationManager,
): @Composable () -> Unit = {
    Text(
        DirectoryPathLabel(info).toString(),
        Modifier.clickable {
            // The open event is recorded before the lookup starts. The lookup then runs in the
            // screen's coroutine scope, so the click handler returns without waiting, and the
            // coroutine is cancelled if the screen leaves the composition.
            statisticsManager.event(Counters.UI.LeftoverIDEDirectories, EventAction.open + EventGenerator.mouse)
            localScope.launch { osIntegrationManager.locateToolLogFile(info.directory.toPath()) }
        },
    )
}
