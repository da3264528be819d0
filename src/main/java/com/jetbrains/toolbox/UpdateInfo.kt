/*
 * Holds small values passed between the update check, running actions and the UI. UpdateInfo is
 * the status the update check publishes. ActionProgress exposes a cancellable progress state
 * through a StateFlow. SnackbarInfo describes an in-app notification, built mostly by its factory
 * functions.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.Notification
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** What the update check knows about a newer version of this program. */
data class UpdateInfo(
    val updateAvailable: Boolean = false,
    val whats_new: String? = null,
    val nameAndVersion: String = "",
)

/**
 * Pairs a tool's feed entry with one of its feed items.
 */
data class ToolAndItem(val tool: ApplicationManagerModelRemoteEntryModel, val item: RemoteFeedItem)

/** Progress of a running install/update; [cancel] asks it to stop. */
class ActionProgress(title: String, isCancelable: Boolean = true) {
    data class State(val title: String, val isCancelable: Boolean, val isCanceled: Boolean = false)

    private val mutableState = MutableStateFlow(State(title, isCancelable))
    val state: StateFlow<State> = mutableState

    /**
     * Only sets isCanceled in the state; the running action has to watch state and stop on its
     * own.
     */
    fun cancel() = mutableState.update { it.copy(isCanceled = true) }
}

enum class InAppNotificationDuration { Short, Long, Indefinite }

/**
 * key defaults to legacyMessage, so two snackbars with the same text have equal keys.
 */
class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    val notificationType: Notification? = null,
    /** Tells snackbars apart, their texts being blank. */
    val key: Any = legacyMessage,
) {
    /**
     * The factories leave the message blank, so key identifies each snackbar. Pairing the kind
     * with a URL or a name gives snackbars for different targets different keys.
     */
    companion object {
        fun editProxySettings(url: String) =
            SnackbarInfo("", "", InAppNotificationDuration.Indefinite, key = "editProxySettings" to url)

        fun statisticsWasSent() = SnackbarInfo("", key = "statisticsWasSent")

        fun test() = SnackbarInfo("", "", InAppNotificationDuration.Long, key = "test")

        fun toolLogsNotFound(name: String) = SnackbarInfo("", key = "toolLogsNotFound" to name)
    }
}
