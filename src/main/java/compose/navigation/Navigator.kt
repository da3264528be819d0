/*
 * Declares screen navigation, with the current and previous screens exposed as state flows.
 * Extension functions call navigate or back with fixed arguments and tag the keyboard-driven ones
 * with the hotkey event source.
 */
package compose.navigation

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator

import kotlinx.coroutines.flow.StateFlow

import navigation.Screen

interface Navigator {
  val current: StateFlow<Screen>
  val previousScreen: StateFlow<Screen?>

  val mainPageTab: Tab

  fun navigate(screen: Screen, replace: Boolean = false, source: EventGenerator = EventGenerator.mouse)

  fun back(all: Boolean = false, source: EventGenerator = EventGenerator.mouse)

  fun changeTab(tab: Tab)
}

/** Leaves onboarding/agreement for the main page. */
fun Navigator.enterMain() = back(all = true)

fun Navigator.openInternalPage() = navigate(Screen.TestWhatsNew())

/**
 * Steps back a single screen, unlike enterMain.
 */
fun Navigator.navigateBack() = back(false, EventGenerator.hotkey)

fun Navigator.navigateToKitchenSink() = navigate(Screen.KitchenSink, false, EventGenerator.hotkey)
