/*
 * Draw node that paints its content and nothing more.
 */
package jewel

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode

internal class NoIndicationInstance : Modifier.Node(), DrawModifierNode {
  override fun ContentDrawScope.draw() {
    // Required: without this call the decorated content would not be drawn.
    drawContent()
  }
}
