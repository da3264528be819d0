/*
 * Provides a composable lambda that renders each snackbar's data as a DismissableSnackbar.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable

import compose.components.snackbars.DismissableSnackbar

internal val snackbarContent: @Composable (SnackbarData) -> Unit = { data ->
    DismissableSnackbar(data)
}
