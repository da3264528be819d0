/*
 * Builds the "more" dropdown of an installed tool and a few small pieces around it.
 * InstalledToolMenu picks a list of item positions and a matching click handler by
 * entry.isDetected. Each position chooses the item's label from that handler's table and is also
 * the value passed back on click, so the list and the handler must agree. The anchor is drawn by
 * InstalledToolMenuContent with a test tag built from MENU_TAG_PREFIX and the application type.
 * ManuallyInstalledToolUninstall asks the OS integration to locate the folder above a tool's logs
 * directory.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.datamodel.getLogsDirectory
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n
import unnamed.CALLOUT_BACKGROUND

/**
 * The "more" menu of an installed tool. Items are told apart by their position in the click handler's id table:
 * detected tools get [ManuallyInstalledToolHandler]'s three items, the others [InstalledToolMenuClickListener]'s ten,
 * uninstall last and drawn by [InstalledToolMenuRowContent].
 */
@Composable
internal fun InstalledToolMenu(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    suppressOnboarding: Boolean,
    event: Counters.UI,
    eventData: EventData,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // The uninstall item's value is 0 for detected tools and 4 otherwise, a position that never
    // appears in the other list for that case; it is always placed after the delimiter.
    val uninstall = DropdownItem(if (entry.isDetected) 0 else 4) { InstalledToolMenuRowContent(i18n)(this) }
    val items: List<DropdownItem<Int>>
    val onClick: (Int) -> Unit
    if (entry.isDetected) {
        // Detected tools get only two labelled items, positions 1 and 3 of
        // ManuallyInstalledToolHandler.keys, followed by the delimiter and uninstall.
        items = listOf(1, 3).map { DropdownItem(i18n.tr(ManuallyInstalledToolHandler.keys[it]), it) } + DropdownItem.Delimiter + uninstall
        onClick = ManuallyInstalledToolHandler(applicationManager, onUninstalling, entry, LocalOsIntegration.current, statisticsManager, event, eventData)
    } else {
        val update = entry.defaultUpdate != null
        // Each takeIf yields null when its condition fails, and listOfNotNull drops it. With no
        // whatsNew and no default update the list is 2, 0, 1, 9, 7; with both, all nine appear.
        // The order here is the display order, not the order of the positions.
        val positions = listOfNotNull(2, 0, 5.takeIf { entry.feedItem.whatsNew != null }, 6.takeIf { update }, 8.takeIf { update }, 3.takeIf { update }, 1, 9, 7)
        items = positions.map { DropdownItem(i18n.tr(InstalledToolMenuClickListener.ids[it]), it) } + DropdownItem.Delimiter + uninstall
        // The listener receives the position value of the clicked item, not its index in the shown
        // list.
        onClick = InstalledToolMenuClickListener(applicationManager, statisticsManager, LocalNavigator.current, entry, onUninstalling, event, eventData)
    }
    // The anchor's test tag is the prefix followed by the application type, so each tool's menu
    // anchor gets its own tag.
    Dropdown(items, onClick) { InstalledToolMenuContent(entry, suppressOnboarding)(MENU_TAG_PREFIX + entry.feedItem.applicationType) }
}

/**
 * Shared with tests and other code that look up a tool's menu by tag; changing it changes every
 * tag.
 */
const val MENU_TAG_PREFIX = "menu-"

/** The menu's anchor: the vertical ellipsis. */
@Composable
internal fun MoreIcon(menuId: String) =
    Text("\u22EE", Modifier.testTag(menuId).padding(horizontal = 1.unit), style = MaterialTheme.typography.h5)

/** Points a first-time user at the menu of the tool just installed: a plain callout dot. */
@Composable
internal fun FirstIDEInstalledCallout() =
    Box(Modifier.size(1.unit).background(CALLOUT_BACKGROUND.current(), CircleShape))

/** The uninstall item's label: the same destructive label as an online tool's remove item. */
internal fun installedToolMenuLabel(i18n: I18n): @Composable () -> Unit = { OnlineToolText(i18n)() }

/** The OS side of removing a tool the program did not install: shows where it lies. */
internal class ManuallyInstalledToolUninstall(
    private val osIntegration: OSIntegrationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) {
    /**
     * Does nothing when there is no logs directory or it has no parent; otherwise it hands that
     * parent to locateToolLogFile. It suspends, so callers need a coroutine.
     */
    suspend operator fun invoke() {
        entry.getLogsDirectory()?.parent?.let { osIntegration.locateToolLogFile(it) }
    }
}
