/*
 * Shared animation defaults: the duration and easing constants feed defaultTween, which backs the
 * fade-in and fade-out transitions, so changing a constant changes each animation built on these
 * defaults.
 */
package compose.components.decorations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * Durations are in milliseconds, as passed to tween.
 */
const val DEFAULT_ANIMATION_DURATION = 250
const val FAST_ANIMATION_DURATION = 120

@Suppress("ConstPropertyName")
val DEFAULT_ANIMATION_EASING: Easing = FastOutSlowInEasing

// Create a tween animation with default values
fun <T> defaultTween(
    durationMillis: Int = DEFAULT_ANIMATION_DURATION,
    easing: Easing = DEFAULT_ANIMATION_EASING,
    delayMillis: Int = 0
): TweenSpec<T> = tween(durationMillis, delayMillis, easing)

/**
 * Built once at load time, so both transitions capture the constants' values then.
 */
val DefaultEnterTransition: EnterTransition =
    fadeIn(animationSpec = defaultTween(), initialAlpha = 0f)

val DefaultExitTransition: ExitTransition =
    fadeOut(animationSpec = defaultTween(), targetAlpha = 0f)
