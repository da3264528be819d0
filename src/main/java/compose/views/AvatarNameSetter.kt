/*
 * A function object that stores each string it is called with into nameState, for use as a
 * value-change callback.
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class AvatarNameSetter(
    @JvmField val nameState: MutableState<String>
) : Lambda<Unit>(1), Function1<String, Unit> {
  override fun invoke(s: String) {
      nameState.value = s
  }
}
