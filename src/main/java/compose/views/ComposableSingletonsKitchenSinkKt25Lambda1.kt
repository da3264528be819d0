package compose.views

// Discards every change.
internal object ComposableSingletonsKitchenSinkKt25Lambda1 : (String) -> Unit {
   override fun invoke(value: String) {
   }
}
