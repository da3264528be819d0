package navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.tinylog.kotlin.Logger
import kotlin.coroutines.CoroutineContext

class NavigatorImpl(initialScreen: Screen? = null,
                    storageManager: StorageManager,
                    private val onBeforeNavigate: () -> Unit = {},
                    private val onAfterTabChange: (Tab) -> Unit = {},
                    private val onAfterNavigate: (NavigationContext) -> Unit = {}) : Navigator, CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    // The first element is the top of the stack, i.e. the screen currently shown.
    private val navigationStack = MutableStateFlow(listOf(initialScreen ?: Screen.Main))

    override val current = navigationStack.map { it.first() }.stateIn(this, SharingStarted.Eagerly, initialScreen ?: Screen.Main)

    override val previousScreen = navigationStack.map { it.drop(1).firstOrNull() }.stateIn(this, SharingStarted.Eagerly, null)

    private val storage = storageManager.storage

    override var mainPageTab by mutableStateOf(storage.value.selectedMainPageTab)
        private set

    override fun navigate(screen: Screen, force: Boolean, generator: EventGenerator) {
        onBeforeNavigate()
        val oldState = navigationStack.getAndUpdate {
            val top = it.first()
            when {
                top.id == screen.id                     -> return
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

            it.drop(1).ifEmpty {
                listOf(Screen.Main)
            }
        }

        val close = oldState.first()
        val open = oldState.drop(1).firstOrNull() ?: Screen.Main

        onAfterNavigate(NavigationContext(close, open, generator))
    }
}
