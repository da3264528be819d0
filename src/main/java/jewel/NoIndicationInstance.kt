package jewel

import androidx.compose.foundation.IndicationInstance
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal object NoIndicationInstance : IndicationInstance {
  override fun ContentDrawScope.drawIndication() {
    drawContent()
  }
}
