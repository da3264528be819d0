/*
 * Places the proxy link button inside a form field and returns it as animated-visibility content.
 * Start and end padding come from the default field paddings read left-to-right, while top and
 * bottom are fixed at 2 and 1 units.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

fun ProxySectionLinkFieldContent(
    i18n: I18n,
    osIntegration: OSIntegrationManager?,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Field(
        content = ProxySectionLinkContent(i18n, osIntegration),
        paddingValues = PaddingValues(
            defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
            2.unit,
            defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
            1.unit
        )
    )
}
