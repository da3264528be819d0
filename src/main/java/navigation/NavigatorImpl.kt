/*
 * Supplies navigation to the UI through three parts: a composition local for the Navigator, a
 * composable that picks the back label, and NavigatorImpl, which keeps a stack of screens in a
 * StateFlow. navigate pushes and back pops, and each is refused when the top screen disallows
 * navigation unless forced. current and previousScreen follow the first two stack entries, and the
 * main-page tab is Compose state kept apart from the stack.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.demo.LocalI18n

import compose.navigation.Navigator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.tinylog.kotlin.Logger

private val TABLE_MASKS = intArrayOf(29, 43, 25, 1, 112, 102, 3)

private val MESSAGE_MASKS = intArrayOf(80, 22, 19, 124, 120, 12, 108)

private val stringTable = (unmaskPacked("", 6, 2, TABLE_MASKS) + unmaskPacked("", 4, 2, TABLE_MASKS)).toTypedArray()

private val missingNavigatorMessage = unmask(48, MESSAGE_MASKS, "")

/**
 * Reading this with no provider above it in the composition fails with an error instead of giving
 * a default.
 */
val LocalNavigator: ProvidableCompositionLocal<Navigator> = compositionLocalOf<Navigator> {
  error(missingNavigatorMessage)
}

@get:JvmName("localNavigator") val localNavigator: ProvidableCompositionLocal<Navigator> get() = LocalNavigator

@Composable
fun Navigator.getBackLabel(): String {
  val localI18n = LocalI18n.current

  // If the previous screen is Main, the label names the selected main-page tab; otherwise it is
  // the previous screen's title, or a translated table entry when there is none.
  return when (val previous = this.previousScreen.value) {
    Screen.Main -> localI18n.tr(this.mainPageTab.name)
    else -> previous?.title ?: localI18n.tr(stringTable[3])
  }
}

// Splits a packed literal into segments; each following segment's length is stored in the char before it.
private fun unmaskPacked(packed: String, firstLength: Int, key: Int, masks: IntArray): List<String> {
  if (packed.isEmpty()) return List(2) { "" }
  val result = mutableListOf<String>()
  var start = 0
  var length = firstLength
  while (true) {
    result += unmask(key, masks, packed.substring(start, start + length))
    start += length
    if (start >= packed.length) break
    length = packed[start].code
    start++
  }
  return result
}

private fun unmask(key: Int, masks: IntArray, text: String): String {
  val chars = text.toCharArray()
  // a single character is additionally scrambled with the last mask
  if (chars.size == 1) chars[0] = (chars[0].code xor masks[6]).toChar()
  for (index in chars.indices) {
    chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
  }
  return String(chars).intern()
}

class NavigatorImpl(initialScreen: Screen? = null,
                    storageManager: StorageManager,
                    private val onBeforeNavigate: () -> Unit = {},
                    private val onAfterTabChange: (Tab) -> Unit = {},
                    private val onAfterNavigate: (NavigationContext) -> Unit = {}) : Navigator, CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    // The first element is the top of the stack, i.e. the screen currently shown.
    private val navigationStack = MutableStateFlow(listOf(initialScreen ?: Screen.Main))

    // The initial value equals the stack's starting head, so current is right before the mapping
    // first runs.
    override val current = navigationStack.map { it.first() }.stateIn(this, SharingStarted.Eagerly, initialScreen ?: Screen.Main)

    override val previousScreen = navigationStack.map { it.drop(1).firstOrNull() }.stateIn(this, SharingStarted.Eagerly, null)

    private val storage = storageManager.storage

    override var mainPageTab by mutableStateOf(storage.value.selectedMainPageTab)
        private set

    override fun navigate(screen: Screen, force: Boolean, generator: EventGenerator) {
        // Runs even when the navigation is then rejected or turns out to be a no-op.
        onBeforeNavigate()
        // A return inside the update lambda leaves navigate at once, so the stack stays unchanged
        // and onAfterNavigate is skipped; otherwise the pre-push stack comes back.
        val oldState = navigationStack.getAndUpdate {
            val top = it.first()
            when {
                // Same class and same id count as the screen already shown, so it is not pushed
                // twice.
                top::class == screen::class && top.id == screen.id                  -> return
                !top.allowNavigation && !force -> {
                    Logger.debug("Ignoring navigation because the screen doesn't allow it: ${top.id}")
                    return
                }

                else                                    -> listOf(screen) + it
            }
        }
        onAfterNavigate(NavigationContext(oldState.first(), screen, generator))
    }

    override fun changeTab(tab: Tab) {
        // Tab changes are ignored, with no callbacks, unless the main screen is on top.
        if (current.value == Screen.Main) {
            onBeforeNavigate()
            mainPageTab = tab
            onAfterTabChange(tab)
        }
    }

    override fun back(force: Boolean, generator: EventGenerator) {
        val oldState = navigationStack.getAndUpdate {
            val top = it.first()
            if (!top.allowNavigation && !force) {
                Logger.debug("Ignoring back navigation because the screen doesn't allow it: ${top.id}")
                return
            }

            // The stack never becomes empty: popping [A, Main] leaves [Main], and popping [Main]
            // leaves [Main] again.
            it.drop(1).ifEmpty {
                listOf(Screen.Main)
            }
        }

        val close = oldState.first()
        // Falls back to Main when only one screen was stacked, so popping [Main] still reports a
        // move from Main to Main.
        val open = oldState.drop(1).firstOrNull() ?: Screen.Main

        onAfterNavigate(NavigationContext(close, open, generator))
    }
}
