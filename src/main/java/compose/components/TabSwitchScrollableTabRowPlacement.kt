/*
 * Places measured tabs left to right from the edge padding and puts each badge just right of its
 * tab. While placing, it records each tab's left edge and width in dp. Those positions are then
 * handed to the indicator, which is subcomposed only after the loop because it needs them. It is
 * measured to the full row size and placed at the origin. Finally the positions go to the scroll
 * data.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints

internal class TabSwitchScrollableTabRowPlacement(
    private val padding: Int,
    private val tabPlaceables: List<Placeable>,
    private val subcomposeScope: SubcomposeMeasureScope,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val delimiter: Int,
    private val badgePlaceables: Map<Int, Placeable>,
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
    private val layoutWidth: Int,
    private val layoutHeight: Int,
) : Function1<PlacementScope, Unit> {
  override fun invoke(scope: PlacementScope) {
    // Running x cursor in pixels.
    var occupiedSpaceWidth = padding
    val tabPositions = mutableListOf<TabSwitchTabPosition>()
    tabPlaceables.forEachIndexed { index, placeable ->
      scope.run { placeable.placeRelative(occupiedSpaceWidth, 0) }
      badgePlaceables[index]?.let { badge ->
        scope.run { badge.placeRelative(occupiedSpaceWidth + placeable.width + DefaultBadgeOffset.x, DefaultBadgeOffset.y) }
      }
      // Positions are converted to dp with the subcompose scope's density.
      tabPositions.add(subcomposeScope.run {
          TabSwitchTabPosition(occupiedSpaceWidth.toDp(), placeable.width.toDp()) })
      // The delimiter is added only between tabs, e.g. padding 16, widths 100 and 80 and delimiter
      // 8 put tabs at 16 and 124.
      if (index + 1 < tabPlaceables.size) occupiedSpaceWidth += placeable.width + delimiter
      if (badgePlaceables.containsKey(index)) {
        occupiedSpaceWidth += badgePlaceables.getValue(index).width + DefaultBadgeOffset.x
      }
    }

    // The class is the slot key, so the indicator composes apart from the tabs slot. Fixed
    // row-sized constraints let it draw under any tab.
    subcomposeScope.subcompose(TabSwitchScrollableTabRowPlacement::class) { indicator(tabPositions) }.map {
      it.measure(
          Constraints.fixed(width = layoutWidth, height = layoutHeight))
    }.forEach {
      scope.run { it.placeRelative(0, 0) }
    }

    // Called last, with the final tab positions, the edge padding and the selected index.
    scrollableTabData.onLaidOut(
        subcomposeScope,
        padding,
        tabPositions,
        selectedTabIndex)
  }

  companion object {
    private val strings: Array<String?> by lazy {
      val encoded = ""
      if (encoded.isEmpty()) return@lazy Array<String?>(2) { "" }
      val result = arrayOfNulls<String>(2)
      var count = 0
      var chunkLength = 9
      var index = -1
      while (true) {
        index++
        result[count++] = decode(9, toggleSingle(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= encoded.length) break
        chunkLength = encoded[index].code
      }
      result
    }

    /**
     * Only a one-character chunk is changed here.
     */
    private fun toggleSingle(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x62).toChar()
      }
      return chars
    }

    /**
     * Same per-position XOR scheme as the measure class, using this class's own mask cycle.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (position in chars.indices) {
        val mask = when (position % 7) {
          0 -> 106
          1 -> 124
          2 -> 40
          3 -> 20
          4 -> 95
          5 -> 69
          else -> 98
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
