/*
 * A function object that opens the help URL; when no OS integration is available it does nothing.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager
import unnamed.FAQ_URL

// Opens the help pages, where the proxy setup is described.
internal class ProxySectionLinkAction(private val osIntegration: OSIntegrationManager?) : () -> Unit {
    override fun invoke() {
        osIntegration?.openUrl(FAQ_URL)
    }
}
