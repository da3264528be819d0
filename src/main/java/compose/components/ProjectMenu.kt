/*
 * Builds a project's dropdown: one item per open item, keyed by that item's key, then a delimiter
 * and a hide item. Every click first goes to ProjectMenuClickHandler, which either hides the
 * project or stores the chosen open item as its default. Then open is called only if the key
 * matches one of the entry's open items.
 */
package compose.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.layout.ItemMenu

import jewel.DropdownItem

/** A project's menu: open it with each of its open items (which also makes that one the default), or hide it. */
@Composable
fun ProjectMenu(entry: ApplicationManagerModelProjectEntry, open: (OpenItem) -> Unit) {
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    // Created on every composition; because it runs before open in the click, the new default is
    // already stored by the time the project opens.
    val setDefault = ProjectMenuClickHandler(settingsManager, entry)
    ItemMenu(
        label = entry.project.name,
        menuItems = entry.openItems.map { item -> DropdownItem(item.key) { with(ProjectMenuOpenItems(false, item, entry)) { invoke() } } } +
            DropdownItem.Delimiter +
            DropdownItem(ProjectMenuClickHandler.hideKey) { with(ProjectMenuHideDropdownItem(i18n)) { invoke() } },
        onMenuItemOnClick = { key ->
            setDefault(key)
            entry.openItems.find { it.key == key }?.let(open)
        },
    )
}
