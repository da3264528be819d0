/*
 * A do-nothing (String) -> Unit callback for places that need a text-change handler but must
 * ignore edits.
 */
package compose.views

// Discards every change.
internal object IgnoreReadOnlyInputChange : (String) -> Unit {
   override fun invoke(value: String) {
   }
}
