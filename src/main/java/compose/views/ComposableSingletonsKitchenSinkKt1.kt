package compose.views

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal class `ComposableSingletons$KitchenSinkKt$1` : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
  override fun invoke(composer: Composer?, changed: Int) {
      val skipEnabled = `ComposableSingletons$KitchenSinkKt`.isSkipEnabled()
      if ((changed and 0xb xor 2) != 0 || !composer!!.skipping) {
          Controls(composer, 0)
          if (!skipEnabled) {
              return
          }
      }
      composer!!.skipToGroupEnd()
  }

  companion object {
    @JvmField
    val INSTANCE = `ComposableSingletons$KitchenSinkKt$1`()
  }
}
