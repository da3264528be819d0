/*
 * A function object that stores each string it is called with into seedState, for use as a
 * value-change callback.
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class AvatarSeedSetter(
    @JvmField val seedState: MutableState<String>
) : Lambda<Unit>(1), Function1<String, Unit> {
  override fun invoke(s: String) {
      seedState.value = s
  }
}
