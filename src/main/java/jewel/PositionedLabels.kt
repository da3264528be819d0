/*
 * Labels placed beside another element, with a one-unit gap on the side facing it.
 */
package jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

public object PositionedLabels {
  @Composable
  public fun left(text: String, enabled: Boolean = true, modifier: Modifier = Modifier) {
    // End padding leaves the gap after the label, for a label preceding its control.
    Label(
      text,
      modifier.padding(end = 1.unit),
      enabled,
    )
  }

  @Composable
  public fun right(text: String, enabled: Boolean = true, modifier: Modifier = Modifier) {
    // Start padding leaves the gap before the label, for a label following its control.
    Label(
      text,
      modifier.padding(start = 1.unit),
      enabled,
    )
  }
}
