/*
 * Lays out the header of a tool that is not installed: its data-URL icon, name and version. Below
 * come the description and the shared tool links. The links block adds an in-app release-notes
 * link only when the feed item has notes. That link navigates to a screen that receives the feed
 * item and its application type.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Link
import compose.components.ToolLinks
import compose.components.decorations.SecondaryText
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.WhatsNew
import jewel.unit
import navigation.LocalNavigator
import navigation.Screen

// Overview tab of a tool that is not installed: icon, name, version, description and its links.
@Composable
fun ToolOverview(model: ApplicationManagerModelRemoteEntryModel, modifier: Modifier) {
    val feedItem = model.feedItem
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // The outer column and the header row both space their children by two units.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.unit)) {
        Row(horizontalArrangement = Arrangement.spacedBy(2.unit), verticalAlignment = Alignment.CenterVertically) {
            ImageFromDataUrl(feedItem.iconUrl, feedItem.name, Modifier.size(6.unit))
            Column {
                Text(feedItem.name, style = MaterialTheme.typography.h5)
                SecondaryText(feedItem.version)
            }
        }
        Text(feedItem.description)
        ToolLinks(feedItem) {
            // Without notes the link is left out rather than shown disabled.
            if (feedItem.whatsNew != null) {
                // Navigation goes through the app's navigator instead of opening a URL.
                Link(i18n.tr(""), icon = Icon.WhatsNew, iconSize = 2.unit, external = false, onClick = {
                    navigator.navigate(Screen.WhatsNewInAvailableTool(feedItem, feedItem.applicationType))
                })
            }
        }
    }
}
