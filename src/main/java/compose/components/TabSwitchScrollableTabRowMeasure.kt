/*
 * Measures a horizontally scrolling tab row whose content mixes tabs and badges. It subcomposes
 * the tab content once and splits the children into tabs and badges by layout id. Each badge is
 * keyed to the tab before it. Row width is the edge padding on both sides, plus one delimiter
 * between each pair of tabs, plus every tab width, plus each badge width and its horizontal
 * offset. Height is the tallest tab. All measured pieces go to TabSwitchScrollableTabRowPlacement,
 * whose advance along x must match this width formula.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

internal class TabSwitchScrollableTabRowMeasure(
    private val edgePadding: Dp,
    private val tabDelimiter: Dp,
    private val tabs: @Composable () -> Unit,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
) : Function2<SubcomposeMeasureScope, Constraints, MeasureResult> {
  override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {
    val edgePaddingPxValue = scope.run { edgePadding.roundToPx() }
    val tabDelimiterPxValue = scope.run { tabDelimiter.roundToPx() }

    // Minimum width is dropped so each tab takes its own width instead of being stretched to the
    // row's minimum; the maximum bounds are kept.
    val itemConstraints = constraints.copy(minWidth = 0)

    // Badge slots get a null entry, so filtering nulls leaves only tabs in their original order.
    val tabPlaceables = mutableListOf<Placeable?>()
    // Badges are keyed by the index of the tab they follow in the filtered tab list
    val badgePlaceables = mutableMapOf<Int, Placeable>()

    scope.subcompose(strings[1], tabs).forEachIndexed { originalIndex, measurable ->
      if (measurable.layoutId == strings[0]) {
        // Subtracting the badges seen so far turns the raw child index into the index of the
        // preceding tab, e.g. children tab, badge, tab, badge give keys 1-1-0=0 and 3-1-1=1.
        badgePlaceables[originalIndex - 1 - badgePlaceables.size] = measurable.measure(itemConstraints)
        tabPlaceables.add(null)
      } else {
        tabPlaceables.add(measurable.measure(itemConstraints))
      }
    }

    val tabPlaceablesFiltered = tabPlaceables.filterNotNull()

    var layoutWidth = 0
    layoutWidth += edgePaddingPxValue * 2
    // n tabs need n-1 delimiters; with zero tabs the coercion keeps this at 0, e.g. 3 tabs,
    // padding 16 and delimiter 8 give 32+16=48 before tab widths.
    layoutWidth += (tabPlaceablesFiltered.size - 1).coerceAtLeast(0) * tabDelimiterPxValue

    var layoutHeight = 0

    tabPlaceablesFiltered.forEachIndexed { index, tabPlaceable ->
      layoutWidth += tabPlaceable.width
      if (badgePlaceables.containsKey(index)) {
        // Badge height is not counted toward the row height.
        layoutWidth += badgePlaceables.getValue(index).width + DefaultBadgeOffset.x
      }

      layoutHeight = maxOf(layoutHeight, tabPlaceable.height)
    }

    return scope.layout(
      layoutWidth,
      layoutHeight,
      placementBlock = TabSwitchScrollableTabRowPlacement(
        padding = edgePaddingPxValue,
        tabPlaceables = tabPlaceablesFiltered,
        subcomposeScope = scope,
        scrollableTabData = scrollableTabData,
        selectedTabIndex = selectedTabIndex,
        delimiter = tabDelimiterPxValue,
        badgePlaceables = badgePlaceables,
        indicator = indicator,
        layoutWidth = layoutWidth,
        layoutHeight = layoutHeight,
      ),
    )
  }

  companion object {
    /**
     * Lazily built table whose first two entries serve as the badge layout id and the
     * subcomposition slot key; the first chunk is five characters, and each later chunk is
     * preceded by one character whose code gives its length.
     */
    private val strings: Array<String?> by lazy {
      val encoded = ""
      if (encoded.isEmpty()) return@lazy Array<String?>(3) { "" }
      val result = arrayOfNulls<String>(3)
      var count = 0
      var chunkLength = 5
      var index = -1
      while (true) {
        index++
        result[count++] = decode(43, toggleSingle(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= encoded.length) break
        chunkLength = encoded[index].code
      }
      result
    }

    /**
     * Only single-character chunks get this extra XOR.
     */
    private fun toggleSingle(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1a).toChar()
      }
      return chars
    }

    /**
     * XORs each character with the key combined with a mask that repeats every seven positions,
     * then interns the result.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (position in chars.indices) {
        val mask = when (position % 7) {
          0 -> 120
          1 -> 42
          2 -> 71
          3 -> 30
          4 -> 57
          5 -> 41
          else -> 26
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
