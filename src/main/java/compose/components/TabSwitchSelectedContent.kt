/*
 * Wraps the selected tab item so its composable content can be called as a function.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class TabSwitchSelectedContent(
    private val selectedItem: TabSwitchItem,
) {
  @Composable
  operator fun invoke() {
    this.selectedItem.content()
  }
}
