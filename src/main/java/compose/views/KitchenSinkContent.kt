/*
 * A callable wrapper that renders Controls, with one shared INSTANCE so the content can be passed
 * around as a value.
 */
package compose.views

import androidx.compose.runtime.Composable

internal class KitchenSinkContent {
  @Composable
  operator fun invoke() {
      Controls()
  }

  companion object {
    @JvmField
    val INSTANCE = KitchenSinkContent()
  }
}
