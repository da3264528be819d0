package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.EventGenerator

/**
 * Functional type to specify a SignUp UserInterface click handler for opening a page by URL.
 */
private typealias OpenUrlHandler = (String) -> Unit

/**
 * Implementation of [OpenUrlHandler] type using Toolbox [OSIntegrationManager].
 */
internal class SignUpOpener(
        private val osIntegration: OSIntegrationManager,
        private val onSignUp: (eventGenerator: EventGenerator) -> Unit
): OpenUrlHandler
{
    override fun invoke(url: String) {
        osIntegration.openUrl(url)
        onSignUp(EventGenerator.mouse)
    }
}
