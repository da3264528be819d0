/*
 * Draws a horizontally scrollable row of tabs with an underline under the selected one, then a
 * divider, then the content of the selected tab. TabSwitch builds one composable per item plus an
 * indicator lambda. It passes them to TabSwitchScrollableTabRowMeasure inside a SubcomposeLayout,
 * together with the shared TabSwitchScrollableTabData that scrolls the row after layout. The
 * caller owns selectedIdx: a click only reports the index through onSelectionChange, and nothing
 * changes until the caller passes the new index back in.
 */
package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DIVIDER_COLOR
import unnamed.SECONDARY_TEXT_COLOR

/** One tab of a [TabSwitch]: its title ([tabContent]) and the [content] shown while it is selected. */
interface TabSwitchItem {
    /**
     * Applied first to the tab's box, so the alpha, selection and size modifiers are chained after
     * it.
     */
    val modifier: Modifier
    val badge: String?
    val tooltip: (@Composable () -> Unit)?
    val scrollable: Boolean
    /**
     * When false, the tab is drawn at 40% alpha and `selectable` ignores clicks on it.
     */
    val enabled: Boolean
    /**
     * Applied inside the vertical scroll of a scrollable item, so the padding scrolls together
     * with the content.
     */
    val contentPadding: PaddingValues
    val content: @Composable () -> Unit
    /**
     * Receives the body1 style; TabSwitch provides the content colour around the call.
     */
    val tabContent: @Composable (TextStyle) -> Unit
}

/**
 * Vertical padding only, two units above and below; no horizontal padding.
 */
val defaultTabSwitchContentPadding: PaddingValues = PaddingValues(vertical = 2.unit)

/** Height of the tab row. */
val defaultTabHeight: Dp = 5.unit

internal val DefaultBadgeOffset = IntOffset(4, 0)

/** Where a tab was placed in the tab row. */
class TabSwitchTabPosition(val left: Dp, val width: Dp)

/** Scrolls the tab row so that a newly selected tab is in view. */
class TabSwitchScrollableTabData(private val scrollState: ScrollState, private val scope: CoroutineScope) {
    // Null until the first layout, so the first `onLaidOut` call always scrolls.
    private var selectedTab: Int? = null

    // Scrolls only when the selected index differs from the last one seen, so a relayout with the
    // same selection (a resize, for example) does not restart the animation. Example: a tab at
    // left 120px with an edgeOffset of 16 gives a target of 104. The first tab at left 16 gives
    // −16, which is clamped to 0.
    fun onLaidOut(density: Density, edgeOffset: Int, tabPositions: List<TabSwitchTabPosition>, selectedTab: Int) {
        if (this.selectedTab == selectedTab) return
        this.selectedTab = selectedTab
        // The index is recorded before this check, so an index with no position is not retried on
        // later layouts until the selection changes.
        val position = tabPositions.getOrNull(selectedTab) ?: return
        val target = with(density) { position.left.roundToPx() } - edgeOffset
        // The target is clamped to the scroll range. The animation runs in the composition's scope
        // and is cancelled if TabSwitch leaves composition.
        scope.launch { scrollState.animateScrollTo(target.coerceIn(0, scrollState.maxValue)) }
    }
}

/** A row of tabs over the content of the selected one; a click on a tab reports its index. */
@Composable
fun TabSwitch(
    items: List<TabSwitchItem>,
    selectedIdx: Int,
    horizontalPadding: Dp = APP_HORIZONTAL_PADDING,
    onSelectionChange: (Int, EventGenerator) -> Unit,
) = Column {
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Remembered with scrollState and scope as keys, so the last-seen selection survives
    // recomposition.
    val tabData = remember(scrollState, scope) { TabSwitchScrollableTabData(scrollState, scope) }
    val primary = MaterialTheme.colors.primary
    val tabs: @Composable () -> Unit = {
        items.forEachIndexed { index, item ->
            val selected = index == selectedIdx
            val tab: @Composable () -> Unit = {
                Box(
                    item.modifier.alpha(if (item.enabled) 1f else 0.4f)
                        .selectable(selected, item.enabled, Role.Tab) { onSelectionChange(index, EventGenerator.mouse) }
                        .height(defaultTabHeight).widthIn(min = defaultTabHeight), // a blank title still leaves a tab to click
                    contentAlignment = Alignment.Center,
                ) {
                    // Unselected tabs take the secondary text colour; the selected tab keeps the
                    // inherited content colour.
                    CompositionLocalProvider(
                        LocalContentColor provides if (selected) LocalContentColor.current else SECONDARY_TEXT_COLOR.current(),
                    ) { item.tabContent(MaterialTheme.typography.body1) }
                }
            }
            val tooltip = item.tooltip
            // Items with a tooltip are wrapped in a TooltipArea; the rest are composed directly.
            if (tooltip != null) androidx.compose.foundation.TooltipArea(tooltip, content = tab) else tab()
        }
    }
    // Draws a 2dp bar in the primary colour along the bottom edge, at the selected tab's left
    // offset and width. If selectedIdx has no position, nothing is drawn.
    val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit = { positions ->
        Box(Modifier.fillMaxSize()) {
            positions.getOrNull(selectedIdx)?.let {
                Box(Modifier.align(Alignment.BottomStart).offset(x = it.left).width(it.width).height(2.dp).background(primary))
            }
        }
    }
    // `wrapContentWidth(Start)` after `fillMaxWidth` lets a narrow row keep its natural width at
    // the start. `horizontalScroll` lets a row wider than the available space scroll.
    SubcomposeLayout(Modifier.fillMaxWidth().wrapContentWidth(Alignment.Start).horizontalScroll(scrollState)) { constraints ->
        TabSwitchScrollableTabRowMeasure(horizontalPadding, 2.unit, tabs, tabData, selectedIdx, indicator)
            .invoke(this, constraints)
    }
    // A full-width 1dp divider between the tab row and the content.
    Box(Modifier.fillMaxWidth().height(1.dp).background(DIVIDER_COLOR.current()))
    // An out-of-range selectedIdx shows the tab row with no content below it.
    items.getOrNull(selectedIdx)?.let { item ->
        val body = if (item.scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
        Column(body.padding(item.contentPadding)) { TabSwitchSelectedContent(item).invoke() }
    }
}
