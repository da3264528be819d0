/*
 * Pairs a value of any type with its text; equality compares both.
 */
package compose.jewel

data class ToggleButtonItem<T>(val value: T, val text: String)
