/*
 * Inside an AnimatedVisibilityScope, invoking this object renders AnonymousCard as animated
 * content.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object AnonymousCardContent {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() = AnonymousCard()
}
