package jewel

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.node.DelegatableNode

public object NoIndication : IndicationNodeFactory {
  override fun create(interactionSource: InteractionSource): DelegatableNode = NoIndicationInstance()

  override fun equals(other: Any?): Boolean = other === this

  override fun hashCode(): Int = 0
}
