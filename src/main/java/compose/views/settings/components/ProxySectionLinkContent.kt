/*
 * Returns row content holding one link button whose click is handed to ProxySectionLinkAction
 * together with the possibly null OS integration manager.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

fun ProxySectionLinkContent(
    i18n: I18n,
    osIntegration: OSIntegrationManager?,
): @Composable RowScope.() -> Unit = {
    LinkButton(
        text = i18n.tr(""),
        click = ProxySectionLinkAction(osIntegration))
}
