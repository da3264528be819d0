/*
 * Supplies the standard screen layout: a coloured top strip, a body that either scrolls with fade
 * edges or stays a plain column, and an optional footer. ScrollableColumn derives the fade heights
 * from its scroll state on every recomposition. View gives the body the remaining height, which
 * keeps the footer at the bottom.
 */
package components.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import compose.components.DEFAULT_BLINKER_HEIGHT
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DIVIDER_COLOR

/**
 * Default content padding of View, built from the app-wide horizontal and vertical paddings.
 */
val defaultViewContentPaddings: PaddingValues = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)

/** A strip of the top padding's height in [color]. */
@Composable
fun ViewTopSpacer(color: Color = MaterialTheme.colors.background) =
    Spacer(Modifier.fillMaxWidth().height(APP_VERTICAL_PADDING).background(color))

/** A full-width divider line. */
@Composable
fun ViewDelimiter() = Box(Modifier.padding(vertical = 2.unit).fillMaxWidth().height(1.dp).background(DIVIDER_COLOR.current()))

/** A column that scrolls, with fading edges at the top and bottom while there is more to scroll to. */
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable ColumnScope.() -> Unit,
) = Box(modifier) {
    val state = rememberScrollState()
    // The padding sits inside the scroll modifier, so it scrolls with the content instead of
    // framing it.
    Column(Modifier.verticalScroll(state).padding(contentPadding), content = content)
    // Scroll positions are in pixels, and the density converts them to dp for the blinkers.
    with(LocalDensity.current) {
        // The top edge grows with the scrolled distance up to DEFAULT_BLINKER_HEIGHT, so at the
        // very top its height is 0. For example, 10 px scrolled at density 2 gives 5 dp when that
        // is under the cap.
        ScrollableColumnTopBlinker.invoke(this@Box, minOf(state.value.toDp(), DEFAULT_BLINKER_HEIGHT))
        // The bottom edge uses the distance left to scroll, so it vanishes once the scroll reaches
        // maxValue.
        ScrollableColumnBottomBlinker.invoke(this@Box, minOf((state.maxValue - state.value).toDp(), DEFAULT_BLINKER_HEIGHT))
    }
}

/** A screen body: top spacer, (scrolling) content with [contentPadding], and [footer] at the bottom while [footerVisible]. */
@Composable
fun View(
    modifier: Modifier = Modifier,
    fillMaxSize: Boolean = true,
    contentPadding: PaddingValues = defaultViewContentPaddings,
    scrollable: Boolean = true,
    hideNavigationButtonsOnTop: Boolean = false,
    isWide: Boolean = false,
    footerVisible: Boolean = true,
    footer: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) = Column(if (fillMaxSize) modifier.fillMaxSize() else modifier) {
    ViewTopSpacer()
    // The body takes the height left beside the spacer and footer. With fill false it may take
    // less, so the footer follows right after the content.
    val body = Modifier.weight(1f, fill = fillMaxSize)
    if (scrollable) ScrollableColumn(body, contentPadding, content)
    else Column(body.padding(contentPadding), content = content)
    // The footer appears only when one is given and footerVisible is true.
    if (footer != null && footerVisible) footer()
}
