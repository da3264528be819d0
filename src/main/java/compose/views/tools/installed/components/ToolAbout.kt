/*
 * Stacks the installed tool's card, a delimiter and the shared links block, and adds to that block
 * a link to other versions keyed by application type and name.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.layout.ViewDelimiter
import compose.components.OtherVersionsLink
import compose.components.ToolLinks

// About tab of an installed tool: its card, then its product links and the other versions.
@Composable
fun ToolAbout(tool: ApplicationManagerModelLocalEntryModel) {
    Column {
        ToolCard(tool)
        ViewDelimiter()
        ToolLinks(tool.feedItem) {
            OtherVersionsLink(tool.feedItem.applicationType, tool.feedItem.name)
        }
    }
}
