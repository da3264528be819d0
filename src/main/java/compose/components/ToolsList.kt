/*
 * Builds the Tools tab from the application manager's state flow and the stored UI state.
 * ToolsList splits the model into installed tools, filtered by custom or feed name, and remote
 * tools not yet installed, filtered by feed name. It shows the installed rows first, then a
 * collapsible group of available tools whose open state is kept in storage. OnlineTool and
 * AvailableTool draw single rows. LaunchTool and ShowUninstallDialog are function objects used as
 * row callbacks; the latter writes the same uninstallingToolState that UninstallToolDialog reads.
 * Reordering, installs and launches all go through ApplicationManager, whose state flow then
 * recomposes the list.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.toolFreshnessKey
import compose.components.decorations.SecondaryText
import compose.components.layout.AccordionSwitch
import compose.components.layout.CollapsibleColumnScope
import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.navigation.Hotkey
import compose.navigation.dragUp
import compose.views.tools.components.InstallProgress
import components.layout.ScrollableColumn
import java.awt.event.KeyEvent
import jewel.Icon
import jewel.IconButton
import jewel.icons.icon.Download
import jewel.icons.icon.Expand
import jewel.unit
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.NEW_INDICATOR_BACKGROUND
import jewel.icons.Icon as Icons

/** The Tools tab: installed tools (launch, menu, reorder), then the available ones in a group that [hideAvailableTools][compose.navigation.hideAvailableTools] toggles. */
@Composable
fun ToolsList(filter: String = "", onToolLaunching: () -> Unit = {}, onToolLaunched: () -> Unit = {}) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val model by applicationManager.state.collectAsState()
    val storageManager = LocalStorageManager.current
    val storage by storageManager.storage.collectAsState()
    // The filter is trimmed and case-insensitive; an empty filter matches every name.
    val matches = { name: String -> name.contains(filter.trim(), ignoreCase = true) }
    // The order local, auto, manual sets the order of the installed rows.
    val installedTools = model.local + model.auto + model.manual
    val onlineTools = installedTools.filter { matches(it.settings?.customName ?: it.feedItem.name) }
    // Built from all installed tools, not the filtered ones, so a filtered-out installed tool is
    // never offered as available.
    val installed = installedTools.map { it.feedItem.applicationType }.toSet()
    val readyToInstallTools = model.remote.filter { it.feedItem.applicationType !in installed }
    val availableTools = readyToInstallTools.filter { matches(it.feedItem.name) }
    // Checked over every uninstalled remote tool, whatever the filter. The key combines type and
    // launch info, and any state other than Explored, including a missing entry, counts as unseen.
    val anyUnseenFreshTools = readyToInstallTools.any { storage.toolFreshness[toolFreshnessKey(it.feedItem.applicationType, it.feedItem.launched)] != Freshness.Explored }
    val uninstallingToolState = remember { mutableStateOf<ToolUninstallInfo?>(null) }
    val resolvedAvailableToolsVisibility = rememberUpdatedState(storage.availableToolsVisibility)
    val togglingState = remember { mutableStateOf(false) }
    // Flips the stored flag with `update`, so the read and the write happen as one step on the
    // storage flow.
    val toggle = { storageManager.storage.update { it.copy(availableToolsVisibility = !it.availableToolsVisibility) } }
    // Each change of visibility, and also the first composition, sets toggling for 300 ms.
    // AvailableTool ignores clicks during that time, so a click during the accordion animation
    // does not navigate.
    LaunchedEffect(resolvedAvailableToolsVisibility.value) {
        togglingState.value = true
        delay(TOGGLE_MILLIS)
        togglingState.value = false
    }

    ScrollableColumn {
        OnlineToolsContent(
            onlineTools, uninstallingToolState, availableTools.isNotEmpty(), onToolLaunching,
            applicationManager, statisticsManager, onToolLaunched,
        )(ToolsColumnScope(this))
        // The whole available group, header included, disappears when the filter leaves no
        // available tool.
        if (availableTools.isNotEmpty()) {
            // The box makes the whole header area clickable; the header also receives `toggle`
            // itself.
            Box(Modifier.clickable(onClick = toggle)) {
                AvailableToolsHeader(readyToInstallTools, anyUnseenFreshTools, resolvedAvailableToolsVisibility, i18n, toggle)()
            }
            AccordionSwitch(resolvedAvailableToolsVisibility.value) {
                AvailableToolsContent(availableTools, togglingState)(ToolsColumnScope(this))
            }
        }
    }
    // Confirm and cancel both just clear the state.
    UninstallToolDialog(
        uninstallingToolState.value,
        onConfirm = { uninstallingToolState.value = null },
        onCancel = { uninstallingToolState.value = null },
    )
}

private const val TOGGLE_MILLIS = 300L

/**
 * Adds the CollapsibleColumnScope type on top of the real ColumnScope, which handles every call.
 */
private class ToolsColumnScope(scope: ColumnScope) : CollapsibleColumnScope, ColumnScope by scope

/** An installed tool: click launches it; its icon is a drag handle, and the up/down keys move the focused row. */
@Composable
internal fun OnlineTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    onLaunch: (EventGenerator) -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val model by applicationManager.state.collectAsState()
    val internal = LocalSettingsManager.current.settings.collectAsState().value.internal
    val type = entry.feedItem.applicationType
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    // Starts at 1 and is kept at least 1 by `onSizeChanged`, so the division at drag end never
    // divides by zero.
    val rowHeight = remember { mutableStateOf(1) }
    val move = { offset: Int -> applicationManager.moveApplication(type, offset) }
    LargeItem(
        title = { ItemTitle(entry.settings?.customName ?: entry.feedItem.name) },
        onClick = { if (entry.isInstalled) onLaunch(EventGenerator.mouse) },
        icon = { size ->
            Box(Modifier.size(size).pointerInput(type) {
                // Drag distance in pixels, added up during one gesture and converted to rows at
                // its end. Example: a 48px row dragged by −110px gives −2.29, which rounds to −2,
                // so the tool moves up two places. The total is then reset.
                var dragged = 0f
                detectVerticalDragGestures(onDragEnd = {
                    move((dragged / rowHeight.value).roundToInt())
                    dragged = 0f
                }) { _, dy -> dragged += dy }
            }, contentAlignment = Alignment.Center) {
                // The handle is only drawn while the row is hovered and the tool installed;
                // dragging works on the icon either way.
                if (hovered && entry.isInstalled) DragHandle(this, size) else ToolIcon(size)
            }
        },
        modifier = Modifier.testTag(type).hoverable(interaction).onSizeChanged { rowHeight.value = maxOf(1, it.height) }
            .onPreviewKeyEvent {
                when {
                    it.type != KeyEventType.KeyDown -> false
                    dragUp.matches(it) -> true.also { move(-1) }
                    dragDown.matches(it) -> true.also { move(1) }
                    else -> false
                }
            },
        subtitle = {
            val progress = entry.progress
            if (progress != null) InstallProgress(progress)
            else Row(verticalAlignment = Alignment.CenterVertically) {
                SecondaryText(entry.feedItem.version)
                // Detected installs follow the manually-installed setting; others follow the
                // installed-build setting.
                if (if (entry.isDetected) internal.showManuallyInstalledBuild else internal.showInstalledBuild) SecondaryText(entry.feedItem.build, Modifier.padding(start = 1.unit))
                entry.defaultUpdate?.let { update ->
                    Spacer(Modifier.size(1.unit))
                    // The update runs in the application manager's scope, so the click returns
                    // immediately.
                    LinkButton(update.version, click = { applicationManager.launch { UpdateApplicationAction(applicationManager, entry).update() } })
                }
            }
        },
        menu = {
            if (model.remote.any { it.feedItem.applicationType == type && it.isOnline }) {
                ItemMenu(
                    entry.feedItem.name,
                    listOf(jewel.DropdownItem(0) { OnlineToolContent(LocalI18n.current)(this) }),
                    OnlineToolMenuClickHandler(LocalStatisticsManager.current, onUninstalling, entry),
                )
            } else if (entry.isInstalled) {
                InstalledToolMenu(entry, onUninstalling, suppressOnboarding = true, Counters.UI.Tools, EventData.Tool(type) + EventSource.toolTab)
            }
        },
    )
}

/** The key that moves a focused tool down, beside [dragUp]. */
private val dragDown = Hotkey(KeyEvent.VK_DOWN)

/** A tool's icon: a plain solid square (placeholder art). */
@Composable
private fun ToolIcon(size: androidx.compose.ui.unit.Dp) =
    Box(Modifier.size(size * 0.75f).background(MaterialTheme.colors.primary, RoundedCornerShape(0.5.unit)))

/** A tool of the feed that isn't installed: click opens its page, the download button installs its newest build. */
@Composable
internal fun AvailableTool(model: ApplicationManagerModelRemoteEntryModel, toggling: Boolean, showDivider: Boolean) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val storage by LocalStorageManager.current.storage.collectAsState()
    val item = model.feedItem
    if (showDivider) Divider(Modifier.padding(horizontal = APP_HORIZONTAL_PADDING))
    LargeItem(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ItemTitle(item.name)
                // Each row checks its own freshness entry, using the same key as ToolsList.
                if (storage.toolFreshness[toolFreshnessKey(item.applicationType, item.launched)] != Freshness.Explored) NewToolIndicator()
            }
        },
        onClick = { if (!toggling) navigator.navigate(Screen.AvailableTool(item.applicationType, item.name)) },
        icon = { ToolIcon(it) },
        modifier = Modifier.testTag(item.applicationType),
        subtitle = { SecondaryText(item.version) },
        menu = {
            IconButton(Icons.Download, null, onClick = {
                statisticsManager.event(Counters.UI.AvailableTools, EventAction.install + EventData.Tool(item.applicationType) + EventData.Build(item.build) + EventGenerator.mouse)
                applicationManager.launch { applicationManager.installApplication(item.applicationType, item.build) }
            })
        },
    )
}

/** Header of the available group: its label [content], the count [text], the new-tools marker and the group's chevron. */
@Composable
internal fun ColumnHeader(text: Int, goingToBeVisible: Boolean, showOnboardingText: Boolean, content: @Composable () -> Unit) =
    Row(Modifier.fillMaxWidth().padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit), verticalAlignment = Alignment.CenterVertically) {
        content()
        SecondaryText(text.toString(), Modifier.padding(horizontal = 1.unit))
        if (showOnboardingText) NewIndicator()
        Spacer(Modifier.weight(1f))
        Icon(Icons.Expand, null, 1.5.unit, modifier = Modifier.rotate(if (goingToBeVisible) 0f else 90f))
    }

/** The "new" marker: a plain dot in the marker colour. */
@Composable
internal fun NewIndicator() =
    Box(Modifier.padding(horizontal = 0.5.unit).size(1.unit).background(NEW_INDICATOR_BACKGROUND.current(), CircleShape))

@Composable
internal fun ToolsGroupSpacer() = Spacer(Modifier.height(2.unit))

/**
 * Setting a non-null info opens the uninstall dialog that ToolsList renders.
 */
internal class ShowUninstallDialog(private val state: MutableState<ToolUninstallInfo?>) : (ToolUninstallInfo) -> Unit {
    override fun invoke(info: ToolUninstallInfo) {
        state.value = info
    }
}

/** Launches an installed tool (its launcher script) and counts it. */
internal class LaunchTool(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val osIntegrationManager: OSIntegrationManager,
    private val onToolLaunched: () -> Unit,
) : (EventGenerator) -> Unit {
    /**
     * `onToolLaunching` runs synchronously. The event and `onToolLaunched` run only after
     * `activate` returns, so an exception from `activate` skips both.
     */
    override fun invoke(generator: EventGenerator) {
        onToolLaunching()
        applicationManager.launch {
            ActivateApplicationAction(applicationManager, entry).activate()
            statisticsManager.event(Counters.UI.Tools, EventAction.open + EventData.Tool(entry.feedItem.applicationType) + generator)
            onToolLaunched()
        }
    }
}
