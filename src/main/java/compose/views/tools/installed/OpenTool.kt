/*
 * A navigation helper that only pops the back stack; the feed item and update options are accepted
 * but not read.
 */
package compose.views.tools.installed

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import compose.navigation.Navigator

/**
 * Defaults to no update being requested.
 */
data class UpdateStatusOptions(val updateRequested: Boolean = false)

// Leaves a tool's page for the tool itself: back to where it was opened from, which shows the tool and its update progress.
@Suppress("UNUSED_PARAMETER")
fun Navigator.openTool(feedItem: ApplicationManagerModelRemoteFeedItem, options: UpdateStatusOptions) {
    back()
}
