package compose.views

import androidx.compose.runtime.Composable

internal class `ComposableSingletons$KitchenSinkKt$1` {
  @Composable
  operator fun invoke() {
      Controls()
  }

  companion object {
    @JvmField
    val INSTANCE = `ComposableSingletons$KitchenSinkKt$1`()
  }
}
