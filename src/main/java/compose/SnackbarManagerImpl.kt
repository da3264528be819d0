/*
 * Shows snackbars on a Compose SnackbarHostState, drops a request whose key is already pending,
 * and reports the user's choice to statistics. showSnackbar reserves the key under the mutex,
 * waits for connect to supply a host state, and retries the display when it throws
 * IllegalStateException. It then frees the key in finally, so a failed or cancelled call does not
 * block later ones. It returns true for the action, false for any other result, and null for a
 * duplicate key or exhausted retries.
 */
package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

class SnackbarManagerImpl(val statisticsManager: StatisticsManager) : SnackbarManager {
    private lateinit var connectedState: SnackbarHostState

    private val mutex = Mutex()
    /**
     * Keys of snackbars that are waiting or on screen. Every read and write goes through the mutex
     * because several coroutines can call showSnackbar at once.
     */
    private val messages = mutableSetOf<Any>()

    /**
     * Callers that arrive before this runs poll every 100 ms until it has run.
     */
    fun connect(snackbarHostState: SnackbarHostState) {
        connectedState = snackbarHostState
    }

    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
        mutex.withLock {
            // A message that is already on screen is not shown twice
            if (messages.contains(info.key)) {
                return null
            }

            messages.add(info.key)
        }

        val result = try {
            // Wait until a host state has been connected
            while (!::connectedState.isInitialized) {
                delay(100)
            }

            // Each of the 10 failed attempts is followed by a 500 ms pause, so the display is
            // given up after about 5 s of pauses.
            retry(10, 500) {
                connectedState.showSnackbar(
                    info.legacyMessage,
                    info.legacyActionLabel,
                    when (info.duration) {
                        InAppNotificationDuration.Short -> SnackbarDuration.Short
                        InAppNotificationDuration.Long -> SnackbarDuration.Long
                        InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
                    }
                )
            }
        } finally {
            // This runs even on cancellation or a non-retried exception, so the key never stays
            // reserved.
            mutex.withLock {
                messages.remove(info.key)
            }
        }

        // A null result skips statistics and returns null.
        return result?.let {
            sendStatisticsIfRequired(it, info, EventGenerator.mouse)
            it == SnackbarResult.ActionPerformed
        }
    }

    private fun sendStatisticsIfRequired(result: SnackbarResult, info: SnackbarInfo, generator: EventGenerator) {
        val action = if (result == SnackbarResult.ActionPerformed) EventAction.ok else EventAction.cancel
        // Without a notification type no event is sent, though the caller still gets the result.
        val notificationType = info.notificationType ?: return

        statisticsManager.event(
            Counters.UI.Notifications,
            generator + action + notificationType
        )
    }

    private suspend fun <T> retry(times: Int, delay: Long, callable: suspend () -> T): T? {
        repeat(times) {
            try {
                // Only IllegalStateException is retried; any other exception goes straight to
                // showSnackbar's caller.
                return callable()
            } catch (e: IllegalStateException) {
                Logger.warn("Error during snackbar show: ${e.message}")
                delay(delay)
            }
        }

        Logger.warn("Snackbar show failed for $times")
        return null
    }
}
