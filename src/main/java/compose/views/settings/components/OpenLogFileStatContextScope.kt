/*
 * Carries one enum value as context, and data-class equality compares it by that value.
 */
package compose.views.settings.components

/** Where the log file was opened from, recorded with the statistics of that action. */
enum class InvokedThrough { SETTINGS }

data class OpenLogFileStatContextScope(val invokedThrough: InvokedThrough)
