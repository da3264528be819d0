package compose.views

import androidx.compose.runtime.Composable
import compose.components.EuaText

internal class `ComposableSingletons$EndUserAgreementKt$1` {
  @Composable
  operator fun invoke() {
      EuaText()
  }

  companion object {
    @JvmField
    val INSTANCE = `ComposableSingletons$EndUserAgreementKt$1`()
  }
}
