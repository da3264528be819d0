/*
 * Converts plain numbers to dp in 8dp steps, so 1.5.unit is 12dp.
 */
package jewel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** One layout unit is 8dp. */
val Number.unit: Dp get() = (toFloat() * 8).dp

@JvmName("unitOf")
fun getUnit(value: Number): Dp = value.unit

@JvmName("unitExt")
fun Number.getUnit(): Dp = unit
