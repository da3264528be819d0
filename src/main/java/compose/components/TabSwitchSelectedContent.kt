package compose.components

import androidx.compose.runtime.Composable

private class TabSwitchSelectedContent(
    private val selectedItem: TabSwitchItem,
) : Function0<Unit> {
  @Composable()
  override fun invoke() {
    this.selectedItem.content()
  }
}
