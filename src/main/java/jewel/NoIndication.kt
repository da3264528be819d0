/*
 * Indication factory that adds no visual response to interactions.
 */
package jewel

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.node.DelegatableNode

public data object NoIndication : IndicationNodeFactory {
  /**
   * Ignores the interaction source and returns a new pass-through node.
   */
  override fun create(interactionSource: InteractionSource): DelegatableNode = NoIndicationInstance()
}
