package compose.views

import androidx.compose.runtime.Composer
import compose.components.EuaText
import kotlin.jvm.internal.Lambda

internal class `ComposableSingletons$EndUserAgreementKt$1` : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
  override fun invoke(composer: Composer?, changed: Int) {
      val returnEnabled = `ComposableSingletons$KitchenSinkKt`.isReturnEnabled()
      if ((changed and 0xb xor 2) != 0 || !composer!!.skipping) {
          EuaText(null, null, composer, 0, 3)
          if (returnEnabled) {
              return
          }
      }
      composer!!.skipToGroupEnd()
  }

  companion object {
    @JvmField
    val INSTANCE = `ComposableSingletons$EndUserAgreementKt$1`()
  }
}
