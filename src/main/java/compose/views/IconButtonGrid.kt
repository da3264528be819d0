/*
 * Lays out every icon in Icon.allIcons as a column of rows, nine icon buttons per row. Each button
 * sits in a tooltip showing the icon's name, and clicks do nothing. A local renderRow draws one
 * index range, and the code walks the full rows first and then any shorter remainder.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.jewel.TooltipArea

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.allIcons

internal object IconButtonGrid {

  @Composable
  operator fun invoke(scope: RowScope, ): Unit {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Renders the icons in [from, to) as one row of buttons with tooltips
                    @Composable
                    fun renderRow(from: Int, to: Int) {
                        // subList is a view over the range from "from" up to, but not including,
                        // "to".
                        val icons = Icon.allIcons.subList(from, to)
                        Row {
                            icons.forEach {
                                TooltipArea(it.name) {
                                    // The icon's name serves as both the tooltip and the content
                                    // description. Each button gets 1 unit of padding.
                                    IconButton(it, contentDescription = it.name, onClick = {}, modifier = Modifier.padding(1.unit))
                                }
                            }
                        }
                    }

                    // start moves forward by rowSize after each full row, so the rows cover
                    // consecutive, non-overlapping ranges.
                    var start: Int = 0
                    val rowSize: Int = 9
                    // Calculate number of full rows
                    val fullRowCount: Int = Icon.allIcons.size / rowSize
                    // Worked number: 23 icons give 23 / 9 = 2 full rows (0..8 and 9..17) and 23 %
                    // 9 = 5 left for a last row covering 18..22.
                    val lastRowSize: Int = Icon.allIcons.size % rowSize
                    repeat(fullRowCount) {
                        renderRow(start, start + rowSize)
                        start = start + rowSize
                    }
                    // Render partial last row if there's remaining
                    if (lastRowSize > 0) {
                        renderRow(start, start + lastRowSize, )
                    }
                }
  }
}
