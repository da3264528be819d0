package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

/**
 * Row content with the link button of the Troubleshooting card.
 *
 * The button ends troubleshooting and is disabled while loading.
 */
@Composable
internal fun RowScope.TroubleshootingCardLinkRow(
    onTroubleshootEnd: () -> Unit,
    loaderStateDelegate: MutableState<Boolean>,
    i18n: I18n,
) {
    LinkButton(
        text = i18n.tr(""),
        click = { onTroubleshootEnd() },
        enabled = !loaderStateDelegate.value
    )
}
