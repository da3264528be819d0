/*
 * Wraps the proxy section label content in a LabelEntry and returns it as a row-scoped composable
 * lambda.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import org.xnap.commons.i18n.I18n

internal fun ProxySectionLabelEntry(i18n: I18n): @Composable RowScope.() -> Unit = {
    LabelEntry(ProxySectionLabelContent(i18n))
}
