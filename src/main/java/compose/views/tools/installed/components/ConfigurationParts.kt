/*
 * Composables for the rows of an installed tool's configuration section. Each takes its
 * dependencies as parameters instead of reading composition locals. The tool directory is derived
 * as the parent of the logs directory, and the path and links disappear when it is unknown. The
 * memory row keeps the typed text in local state and reports it upward as a megabyte string.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.getLogsDirectory
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.Label
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// The parts of the tool's configuration section.

private fun ApplicationManagerModelLocalEntryModel.toolDirectory() = getLogsDirectory()?.parent

// Which build of the tool is installed.
@Composable
internal fun InstalledBuild(tool: ApplicationManagerModelLocalEntryModel, i18n: I18n, applicationManager: ApplicationManager) {
    // Shows the feed item's combined name, version and build string.
    SecondaryText(tool.feedItem.presentableFullNameAndVersionAndBuild)
}

@Composable
internal fun ToolDirectoryLabel(i18n: I18n) {
    Label(i18n.tr(""))
}

@Composable
internal fun ToolDirectoryPath(tool: ApplicationManagerModelLocalEntryModel, i18n: I18n) {
    // Shows nothing when the directory is unknown.
    tool.toolDirectory()?.let { SecondaryText(it.toString()) }
}

// Opens the tool's directory in the file manager.
@Composable
internal fun ShowToolDirectoryLink(i18n: I18n, osIntegrationManager: OSIntegrationManager, tool: ApplicationManagerModelLocalEntryModel) {
    // The early return leaves the whole link out when there is no directory.
    val directory = tool.toolDirectory() ?: return
    // The file manager's name fills the label; the locate call runs in GlobalScope, so it is not
    // cancelled when this row leaves composition.
    LinkButton(i18n.tr("", osIntegrationManager.fileManagerName), { GlobalScope.launch { osIntegrationManager.locateToolLogFile(directory) } })
}

// When the tool was last launched.
@Composable
internal fun RowScope.LastLaunched(tool: ApplicationManagerModelLocalEntryModel) {
    // An empty value renders nothing.
    if (tool.feedItem.launched.isNotEmpty()) SecondaryText(tool.feedItem.launched)
}

// Maximum heap size in megabytes, the saved [maxMemory] unless it is the default; an empty value goes back to the default.
@Composable
internal fun MemoryOptions(
    model: IntelliJModel,
    i18n: I18n,
    memoryIndicator: Boolean,
    setMemoryIndicatorVisible: (Boolean) -> Unit,
    maxMemory: String? = null,
    onChange: (String) -> Unit,
) {
    // Keyed on defaultXmx, so a new default resets the field; a saved value equal to the default
    // shows as blank, for example maxMemory equal to defaultXmx gives empty text and the default
    // hint.
    var text by remember(model.defaultXmx) { mutableStateOf(maxMemory?.takeIf { it != model.defaultXmx }?.normalizeXmx()?.toString().orEmpty()) }
    // Non-digits are dropped, so typing 2g4 keeps 24 and reports 24m; clearing the field reports
    // an empty string and turns the default hint on.
    Input(value = text, onValueChange = { value ->
        text = value.filter { it.isDigit() }
        setMemoryIndicatorVisible(text.isEmpty())
        onChange(if (text.isEmpty()) "" else text + "m")
    }, modifier = Modifier.width(12.unit))
    // The hint appears only when the caller allows it and the field is empty.
    if (memoryIndicator && text.isEmpty()) SecondaryText(i18n.tr("", model.defaultXmx.normalizeXmx()))
}

// The tool's JVM options: opens the directory that holds them.
@Composable
internal fun SystemProperties(
    tool: ApplicationManagerModelLocalEntryModel,
    i18n: I18n,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    os: OSIntegrationManager,
) {
    // The label always shows; only the link depends on the directory.
    Label(i18n.tr(""))
    val directory = tool.toolDirectory() ?: return
    LinkButton(i18n.tr(""), {
        // The open event is recorded before the directory is located.
        statisticsManager.event(Counters.UI.ToolSettings, EventAction.open + EventData.Tool(tool.feedItem.applicationType))
        GlobalScope.launch { os.locateToolLogFile(directory) }
    })
}

@Composable
internal fun Plugins(i18n: I18n) {
    SecondaryText(i18n.tr(""))
}

@Composable
internal fun ShellScriptLabel(enabled: Boolean, i18n: I18n, statisticsManager: StatisticsManager) {
    Label(i18n.tr(""), enabled = enabled)
}

// The shell script name of the tool, shown while shell scripts are enabled.
@Composable
internal fun ShellScriptName(
    enabled: Boolean,
    tool: ApplicationManagerModelLocalEntryModel,
    i18n: I18n,
    settings: SelfSettings,
    applicationManager: ApplicationManager,
) {
    // Uses the tool's id as the displayed name; renders nothing while disabled.
    if (enabled) SecondaryText(tool.id)
}
