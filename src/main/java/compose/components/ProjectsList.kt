/*
 * Renders the Projects tab as one scrollable column. The projects are refreshed once on entry, and
 * each composition builds a flat list of ListItems: first the projects without a service, then,
 * for each Space service instance, a divider, a clickable header, and that group's rows. The
 * header toggles and stores the group's expansion, and groups larger than five end in a "show
 * more" button. Project rows, but not headers, are wrapped in a focusable, hoverable Box that
 * opens the project on Enter and hides it on the projectHide hotkey. Each project has an opening
 * flag from ResettableStatesHolder, which shows a spinner once an open starts.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStorageManager

import components.layout.ScrollableColumn

import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.navigation.projectHide

import jewel.ImageFromDataUrl
import jewel.ProgressIndicator
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit

import kotlinx.coroutines.launch

import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

/** Projects shown in a service group before "show more". */
private const val GROUP_SIZE = 5

/** The Projects tab: the projects the installed tools opened, then one group per connected service. */
@Composable
fun ProjectsList() {
    val projectsManager = LocalProjectsManager.current
    val storageManager = LocalStorageManager.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    // Collected as state, so every new project list recomposes the tab and rebuilds the items.
    val projects by projectsManager.projects.collectAsState()
    val storageState = storageManager.storage.collectAsState()
    // Remembered so the per-project opening flags survive recomposition.
    val holder = remember { ResettableStatesHolder(scope, RESETTABLE_STATE_TIMEOUT) }
    holder.rememberResettableListState(projects)
    // Keyed on Unit, so the refresh runs once when the tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { projectsManager.refresh() }

    // Both collections are rebuilt from scratch on every composition. rows maps a row key to its
    // project so the key handler can find what to hide; headers are never added to it.
    val items = mutableListOf<ListItem>()
    val rows = mutableMapOf<String, ApplicationManagerModelProjectEntry>()

    @Composable
    fun addProject(entry: ApplicationManagerModelProjectEntry) {
        // Each project's opening flag is looked up by its entry, so it persists while the same
        // entry stays in the list.
        val opening = holder.getOrPut(entry, scope)
        // Sets the flag before launching the open, so the spinner appears at once. A row click and
        // Enter pass null, while menu choices pass the picked open item.
        val open: (OpenItem?) -> Unit = { item ->
            opening.value = true
            scope.launch { projectsManager.open(entry, item) }
        }
        items += ListItem(entry.key, onEnter = { open(null) }) { hovered -> ProjectRow(entry, opening, hovered, open) }
        rows[entry.key] = entry
    }

    // Keying each row by its project key keeps the remembered state, such as its opening flag,
    // with the right project as the list changes.
    projects.filter { it.service == null }.forEach { key(it.key) { addProject(it) } }
    // Only Space service instances get a group; a project whose service is of any other type is
    // shown nowhere.
    projects.filter { it.service is SpaceServiceInstance }.groupBy { it.service as SpaceServiceInstance }.forEach { (instance, group) ->
        key(instance.id) {
            // The initial expansion comes from storage by domain and defaults to expanded when
            // absent. It is remembered, so later storage changes do not reset it while the group
            // stays composed.
            val expanded = remember { mutableStateOf(storageState.value.displayProjectLists[instance.domain] ?: true) }
            val showAll = remember { mutableStateOf(false) }
            items += ListItem(instance.domain, isHeader = true, content = ProjectGroupDivider)
            items += ListItem(instance.domain, isHeader = true) {
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // The local state flips first, so the arrow and rows change at once, and
                        // the new value is saved in the background.
                        expanded.value = !expanded.value
                        scope.launch { SaveProjectGroupExpanded(instance.domain, storageManager, storageState, expanded)() }
                    }.padding(horizontal = 3.unit, vertical = 1.unit),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.weight(1f)) { ProjectGroupTitle(instance.name, i18n)() }
                    Icon(Icon.Expand, null, Modifier.size(2.unit).rotate(if (expanded.value) 90f else 0f))
                }
            }
            // A collapsed group adds no rows, so its projects cannot be focused or opened from the
            // keyboard either.
            if (expanded.value) {
                val sorted = group.sortedWith(compareBy(SortSpaceProjectsByName, SortSpaceProjectsByDisplayPath))
                // Sorted by name, then display path. With 8 projects and showAll false, the first
                // 5 are shown plus the button; after one click all 8 are shown and the button
                // disappears. showAll is not saved.
                sorted.take(if (showAll.value) sorted.size else GROUP_SIZE).forEach { key(it.key) { addProject(it) } }
                if (!showAll.value && sorted.size > GROUP_SIZE) {
                    items += ListItem(instance.domain, isHeader = true) {
                        TextButton({ showAll.value = true }, Modifier.padding(horizontal = 2.unit), content = ShowMoreProjectsContent)
                    }
                }
            }
        }
    }

    ScrollableColumn(Modifier.fillMaxSize()) {
        items.forEach { item ->
            if (item.isHeader) {
                item.content(false)
            } else key(item.key) {
                // One interaction source per row feeds both the hover state and the focus state.
                val interaction = remember { MutableInteractionSource() }
                val hovered by interaction.collectIsHoveredAsState()
                val focused by interaction.collectIsFocusedAsState()
                Box(
                    Modifier.onKeyEvent { event ->
                        val entry = rows[item.key]
                        // Only KeyDown events are handled. Returning true consumes the event, so
                        // Enter or the hide hotkey does not also reach parent handlers.
                        when {
                            event.type != KeyEventType.KeyDown -> false
                            event.key == Key.Enter -> true.also { item.onEnter() }
                            // Hides through the same handler as the menu's hide item, and only for
                            // keys that belong to a project row.
                            entry != null && projectHide.matches(event) -> true.also { ProjectMenuClickHandler(settingsManager, entry)(ProjectMenuClickHandler.hideKey) }
                            else -> false
                        }
                    }.focusable(interactionSource = interaction).hoverable(interaction)
                ) {
                    // Keyboard focus is highlighted the same way as hover.
                    item.content(hovered || focused)
                }
            }
        }
    }
}

@Composable
private fun ProjectRow(
    entry: ApplicationManagerModelProjectEntry,
    opening: MutableState<Boolean>,
    hovered: Boolean,
    open: (OpenItem?) -> Unit,
) {
    // The icon comes from the default open item, else the first one; with no open items, no icon
    // is drawn and the text sits after the spacer.
    val item = entry.openItems.find { it.key == entry.defaultOpenItemKey } ?: entry.openItems.firstOrNull()
    Row(
        Modifier.fillMaxWidth()
            .background(if (hovered) HOVER_BACKGROUND.current() else Color.Transparent)
            .clickable { open(null) }
            .padding(horizontal = 3.unit, vertical = 1.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (item != null) ImageFromDataUrl(item.iconUrl, item.title, Modifier.size(3.unit))
        Spacer(Modifier.width(1.unit))
        Column(Modifier.weight(1f)) {
            Text(entry.project.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (entry.service != null) {
                // Service projects show their path through SpaceProjectDisplayPath. Its state is
                // remembered by display path, so a new path gives a new state.
                SpaceProjectDisplayPath(remember(entry.project.displayPath) { mutableStateOf(entry.project.displayPath) })
            } else {
                Text(
                    entry.project.displayPath,
                    color = SECONDARY_TEXT_COLOR.current(),
                    style = MaterialTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The spinner shows while the project's opening flag is set.
        if (opening.value) ProgressIndicator(modifier = Modifier.size(2.unit))
        // The menu receives the same open lambda, so choosing an open item there also sets the
        // opening flag.
        ProjectMenu(entry, open)
    }
}
