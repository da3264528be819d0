/*
 * Provides two modifiers that draw attention to an element. land scrolls the element into view
 * when enabled turns true. highlight shows the hover background at once and then fades it out.
 * Both are built with composed, so every element they are applied to keeps its own remembered
 * requester or state.
 */
package compose.components.decorations

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import unnamed.HOVER_BACKGROUND

@OptIn(ExperimentalFoundationApi::class)
fun Modifier.land(
    enabled: Boolean
) = composed {
    val requester = remember { BringIntoViewRequester() }
    // Re-run whenever enabled changes. It scrolls only when the new value is true, including a
    // first composition with enabled set.
    LaunchedEffect(enabled) {
        if (enabled) {
            requester.bringIntoView()
        }
    }
    bringIntoViewRequester(requester)
}

/**
 * Shows the hover background at full alpha and fades it out once [enabled] is set.
 * [delayMillis] delays the start of that fade-out.
 */
fun Modifier.highlight(
    enabled: Boolean,
    delayMillis: Int = 250
) = composed {
    val background = HOVER_BACKGROUND.current()

    // Starts false, so the first composition with enabled set aims at full alpha. The effect below
    // then flips it to true.
    val landedState = remember { mutableStateOf(false) }
    // Example: enabled turns true, so the first frame targets 1f. Once landedState becomes true,
    // the target drops to 0f, and the background fades over 2200 ms after delayMillis. With
    // enabled false the target is always 0f.
    val alpha = if (enabled && !landedState.value) 1f else 0f
    val transition by animateFloatAsState(
        alpha,
        animationSpec = tween(durationMillis = 2200, easing = LinearOutSlowInEasing, delayMillis = delayMillis)
    )

    LaunchedEffect(enabled) {
        landedState.value = enabled
    }

    background(background.copy(alpha = transition))
}
