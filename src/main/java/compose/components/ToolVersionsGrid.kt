/*
 * Renders every build in `model.builds` as a clickable row with its version and build. A build
 * found in `installedBuilds` shows a secondary label instead of an install button. A row click
 * only reports to onItemCheck. The install button starts `installAvailableVersion` in the
 * application manager's scope and calls onInstall at once, without waiting for the install to
 * finish.
 */
package compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.decorations.SecondaryText
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING

// The tool's builds from the feed, one row each: version, build, and Install (or the installed mark).
@Composable
fun ToolVersionsGrid(
    model: ApplicationManagerModelRemoteEntryModel,
    onItemCheck: (EventGenerator) -> Unit = ToolVersionsGridItemCheck(),
    onInstall: (RemoteFeedItem, EventGenerator) -> Unit = ToolVersionsGridHandler(),
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    Column(Modifier.fillMaxWidth()) {
        // A plain Column, so all builds are composed at once, with no laziness.
        for (item in model.builds) {
            Row(
                Modifier.fillMaxWidth().clickable { onItemCheck(EventGenerator.mouse) }
                    .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
                horizontalArrangement = Arrangement.spacedBy(1.unit),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(item.version)
                SecondaryText(item.build)
                // The weighted spacer pushes the label or button to the trailing edge.
                Spacer(Modifier.weight(1f))
                // Installed state is matched by the build string alone.
                if (item.build in model.installedBuilds) {
                    SecondaryText(i18n.tr(""))
                } else {
                    Button(i18n.tr(""), {
                        applicationManager.launch { applicationManager.installAvailableVersion(item) }
                        onInstall(item, EventGenerator.mouse)
                    })
                }
            }
        }
    }
}
