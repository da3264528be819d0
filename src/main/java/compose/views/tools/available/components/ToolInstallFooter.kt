/*
 * Finds the local entry matching the model in the application manager's state on each
 * recomposition, then picks one of three footers in priority order. A running install shows its
 * progress. Otherwise, an installed feed build shows a text. Otherwise, an Install button starts
 * installBuild in the manager's coroutine scope and then calls viewAction.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.decorations.SecondaryText
import compose.components.installBuild
import compose.views.tools.components.InstallProgress
import jewel.Button
import kotlinx.coroutines.launch

// Footer of a tool that is not installed: Install, then its progress, then the installed mark.
@Composable
fun ToolInstallFooter(model: ApplicationManagerModelRemoteEntryModel, viewAction: () -> Unit) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val state by applicationManager.state.collectAsState()
    val progress = state.matchLocalEntry(model)?.progress
    Row(footerModifier, verticalAlignment = Alignment.CenterVertically) {
        // The order matters: while a build is installing, progress shows even if that build is
        // already in installedBuilds.
        when {
            progress != null -> InstallProgress(progress)
            model.feedItem.build in model.installedBuilds -> SecondaryText(i18n.tr(""))
            else -> Button(i18n.tr(""), {
                // The install is launched without waiting, so viewAction runs right after the
                // click, whatever the install's outcome.
                applicationManager.launch { applicationManager.installBuild(model.feedItem.applicationType, model.feedItem.build) }
                viewAction()
            }, primary = true)
        }
    }
}

/**
 * Shared with other footers; the vertical padding is 1.5 jewel units.
 */
internal val footerModifier = Modifier.padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.5.unit)
