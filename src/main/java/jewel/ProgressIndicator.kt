/*
 * Circular progress indicator drawn at a fixed two-unit size, with one stroke width shared by both
 * modes.
 */
package jewel

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
public fun ProgressIndicator(progress: Float? = null, modifier: Modifier = Modifier) {
  // The required size comes before the caller's modifier, so caller size modifiers cannot change
  // it.
  val totalModifier = Modifier.requiredSize(2.unit) then modifier
  // The stroke is an eighth of the two-unit diameter.
  val progressIndicatorSize = 0.25.unit

  // Without a progress value the indicator is indeterminate.
  if (progress == null) {
    CircularProgressIndicator(
      modifier = totalModifier,
      strokeWidth = progressIndicatorSize,
    )
  } else {
    CircularProgressIndicator(
      progress = progress,
      modifier = totalModifier,
      strokeWidth = progressIndicatorSize,
    )
  }
}
