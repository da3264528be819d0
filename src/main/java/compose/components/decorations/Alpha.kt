/*
 * Fades content by animating a remembered Animatable toward the target alpha and drawing with its
 * current value.
 */
package compose.components.decorations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha as drawAlpha

// Animates the alpha from [from] to [to], restarting whenever either bound changes
fun Modifier.alpha(
    from: Float = 0f,
    to: Float = 1f,
    animationSpec: AnimationSpec<Float> = defaultTween()
) = composed {
    // Unkeyed remember fixes the start at the first from; later bound changes animate onward from
    // the current value instead.
    val animatable = remember { Animatable(from) }
    LaunchedEffect(key1 = from, key2 = to) {
        animatable.animateTo(to, animationSpec)
    }
    this.drawAlpha(animatable.value)
}
