/*
 * Shows the release notes from the update info in a view whose footer holds a primary button that
 * opens the homepage through the OS integration.
 */
package compose.views.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import components.layout.View
import compose.components.WhatsNew
import jewel.Button
import jewel.unit
import unnamed.HOMEPAGE_URL

// Screen.WhatsNewInApp: the release notes of the newer version of this program and a button to get it.
@Composable
fun WhatsNewInApp(updateInfo: UpdateInfo) {
    val osIntegration = LocalOsIntegration.current
    View(footer = { Button(LocalI18n.current.tr(""), { osIntegration.openUrl(HOMEPAGE_URL) }, Modifier.padding(2.unit), primary = true) }) {
        // Missing release notes are passed on as an empty string rather than null.
        WhatsNew(updateInfo.whats_new.orEmpty())
    }
}
