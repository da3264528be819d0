/*
 * Renders the action row for an installed tool from its current progress and default update. A
 * running progress replaces every button. With neither progress nor an update, the row stays
 * empty. Each button starts its work as a coroutine on the application manager, then calls the
 * caller's callback at once without waiting for that work to finish.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import compose.components.SkipDefaultUpdateAction
import compose.components.UpdateApplicationAction
import compose.components.installBuild
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.unit
import compose.views.tools.available.components.footerModifier
import kotlinx.coroutines.launch

// Footer of an installed tool with a pending update: Update / Skip (and Install of the new build beside it), or the running progress.
@Composable
fun ToolUpdateFooter(
    tool: ApplicationManagerModelLocalEntryModel,
    newBuild: Boolean = false,
    onUpdateClick: () -> Unit = {},
    onInstallClick: () -> Unit = {},
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val progress = tool.progress
    val update = tool.defaultUpdate
    Row(footerModifier, horizontalArrangement = Arrangement.spacedBy(1.unit), verticalAlignment = Alignment.CenterVertically) {
        // Progress takes precedence over the update buttons, so while a tool is busy this footer
        // offers no update, install or skip.
        if (progress != null) return@Row InstallProgress(progress)
        if (update == null) return@Row
        Button(i18n.tr(""), {
            applicationManager.launch { UpdateApplicationAction(applicationManager, tool).update() }
            onUpdateClick()
        }, primary = true)
        if (newBuild) {
            Button(i18n.tr(""), {
                // Installs the build named by the default update for the tool's application type,
                // a separate call from the update action above; it is offered only when newBuild
                // is set.
                applicationManager.launch { applicationManager.installBuild(tool.feedItem.applicationType, update.build) }
                onInstallClick()
            })
        }
        LinkButton(i18n.tr(""), { applicationManager.launch { SkipDefaultUpdateAction(applicationManager, tool).skip() } })
    }
}
