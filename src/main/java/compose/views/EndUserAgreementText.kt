/*
 * Wraps EuaText in a callable class with one shared INSTANCE, so the agreement body can be passed
 * around as a value.
 */
package compose.views

import androidx.compose.runtime.Composable
import compose.components.EuaText

internal class EndUserAgreementText {
  @Composable
  operator fun invoke() {
      EuaText()
  }

  companion object {
    @JvmField
    val INSTANCE = EndUserAgreementText()
  }
}
