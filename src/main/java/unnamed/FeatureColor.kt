/*
 * Pairs a light and a dark color, and inside a composition picks one by whether MaterialTheme
 * colors are light.
 */
package unnamed

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FeatureColor(val light: Color, val dark: Color = light) {
    @Composable
    fun current(): Color = if (MaterialTheme.colors.isLight) light else dark

    val current: Color
        @Composable get() = current()
}
