/*
 * Fills the navigator row's height as AnimatedVisibility content, so the finished wizard keeps its
 * layout while the row is hidden.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val WizardNavigatorSpacer: @Composable AnimatedVisibilityScope.() -> Unit = {
    Spacer(Modifier.height(DefaultWizardNavigatorHeight))
}
