/*
 * Calling this object inside an AnimatedVisibilityScope renders Loader, so it can act as animated
 * content.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader

object AccountCardLoaderContent {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() = Loader()
}
