/*
 * Wraps the proxy-type radio group in a form field and returns it as animated-visibility content.
 * The radio content gets the current type, its labels, the translator and the settings manager, so
 * a choice made there writes straight back to settings.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

fun ProxySectionFieldContent(
    proxyType: ProxyType,
    proxyTypeDescriptions: Map<ProxyType, String>,
    i18n: I18n,
    settingsManager: SettingsManager,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Field(
        content = ProxySectionRadioContent(proxyType, proxyTypeDescriptions, i18n, settingsManager),
        paddingValues = PaddingValues(
            defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr) + 2.5.unit,
            defaultFieldPaddings.calculateTopPadding(),
            defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
            defaultFieldPaddings.calculateBottomPadding()
        )
    )
}
