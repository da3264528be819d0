/*
 * Draws a thin full-width vertical gradient strip pinned to the top or bottom of a Box, fading
 * between the theme surface color and transparent. TopBlinker and BottomBlinker only choose the
 * alignment and color order, so the opaque end sits on the outer edge, then delegate to Blinker.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import jewel.getUnit

val DEFAULT_BLINKER_HEIGHT = getUnit(2.5)

@Composable
fun BoxScope.TopBlinker(height: Dp = DEFAULT_BLINKER_HEIGHT, zIndex: Float = 1.0f) {
  // Surface color at the top edge, fading to transparent toward the content below.
  Blinker(height, Alignment.TopCenter, MaterialTheme.colors.surface, Color.Transparent, zIndex)
}

@Composable
fun BoxScope.BottomBlinker(height: Dp = DEFAULT_BLINKER_HEIGHT, zIndex: Float = 1.0f) {
  Blinker(height, Alignment.BottomCenter, Color.Transparent, MaterialTheme.colors.surface, zIndex)
}

@Composable
fun BoxScope.Blinker(height: Dp, alignment: Alignment, fromColor: Color, toColor: Color, zIndex: Float = 1.0f) {
  // zIndex defaults to 1, so the strip draws over siblings left at the default zIndex of 0.
  Spacer(
    modifier = Modifier
      .align(alignment).zIndex(zIndex)
      .background(Brush.verticalGradient(listOf(fromColor, toColor)))
      .height(height)
      .fillMaxWidth()
  )
}
