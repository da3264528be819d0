/*
 * Draws the translated installed-tool menu label inside a row, with the content colour overridden
 * for everything the label renders.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import org.xnap.commons.i18n.I18n

internal class InstalledToolMenuRowContent(private val i18n: I18n) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Menu content is drawn in the theme's error-contrast colour.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colors.onError,
        ) {
            // The label is built from the translator and invoked at once, so it picks up the
            // onError colour provided above.
            installedToolMenuLabel(i18n)()
        }
    }
}
