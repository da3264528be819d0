/*
 * Renders the services tab: connected instances first, then services that have no instance yet,
 * then whichever disconnect or sign-in dialog is open. Instance lists come from the service
 * manager's flow and are re-read on every emission. Local UI state (group expansion, the pending
 * disconnect and the sign-in dialog) lives in remembered state and reaches child items only as
 * callbacks. Opening an instance goes through onRunRequest, which records an analytics event and
 * then asks the OS integration to launch it. Translation keys are read by index from tables that
 * decodeTable builds once, at file load.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon

import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra

import components.layout.ScrollableColumn

import compose.components.layout.AccordionSwitch
import compose.components.layout.CollapsibleColumn
import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.components.layout.getTitleIconContent
import compose.jewel.cursor

import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink
import jewel.unit

import kotlinx.coroutines.launch

import navigation.LocalNavigator
import navigation.Screen

// A run of length-prefixed encoded chunks; the first chunk's length is stored separately.
private class EncodedSegment(val text: String, val firstLength: Char, val seed: Int)

/**
 * Only a value shorter than two chars is changed, by XOR with singleCharKey. decodeTable passes
 * keys[6] here.
 */
private fun toPaddedChars(s: String, singleCharKey: Int): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharKey).toChar()
    }
    return chars
}

/**
 * Each char is XORed with seed xor keys[i % 7], so the seven keys repeat along the string. Char 8,
 * for example, uses keys[1].
 */
private fun decodeString(seed: Int, chars: CharArray, keys: IntArray): String {
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
    }
    return String(chars).intern()
}

/**
 * Walks each segment's length-prefixed chunks and writes the decoded strings into one array in
 * order. A later segment continues at the index where the previous one stopped. If the first
 * segment yields 5 strings, the second segment's first string lands at index 5.
 */
private fun decodeTable(size: Int, keys: IntArray, vararg segments: EncodedSegment): Array<String> {
    // When every segment is empty, the result is size empty strings, so callers' fixed indexes
    // stay in range.
    if (segments.all { it.text.isEmpty() }) return Array(size) { "" }
    val result = arrayOfNulls<String>(size)
    var index = 0
    for (segment in segments) {
        // The first chunk's length comes from the segment. Each later length is the char that
        // follows the previous chunk.
        var chunkLength = segment.firstLength.code
        var position = -1
        while (true) {
            // position steps past the length char. On the first pass it moves from -1 to 0.
            position++
            result[index++] = decodeString(
                segment.seed,
                toPaddedChars(segment.text.substring(position, position + chunkLength), keys[6]),
                keys
            )
            position += chunkLength
            if (position >= segment.text.length) {
                break
            }
            // With a first length of 3, chars 0–2 are decoded, the next length is read at 3, and
            // the next chunk starts at 4.
            chunkLength = segment.text[position].code
        }
    }
    // The cast assumes every slot was filled, meaning the segments hold exactly size chunks in
    // total.
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Shared table used by NoServicesMessage, TextWithLinkIcon and both menus. Its 31 entries come
 * from two segments decoded one after the other.
 */
private val decodedStrings = decodeTable(
    31,
    intArrayOf(80, 73, 78, 3, 43, 33, 53),
    EncodedSegment("", ')', 126),
    EncodedSegment("", '8', 99),
)

/**
 * Built once per file load. It supplies the inline content that places ServiceTitleIcon inside a
 * Space item's title.
 */
private val titleSpaceIconContent: Map<String, InlineTextContent> = getTitleIconContent {
    ServiceTitleIcon("")
}

/**
 * Keys for the available-services group heading and for both disconnect-dialog variants.
 */
private val servicesListContentStrings = decodeTable(
    14,
    intArrayOf(14, 126, 127, 85, 43, 16, 1),
    EncodedSegment("", ',', 32),
    EncodedSegment("", '\u0014', 38),
)

/**
 * The remaining tables each serve one composable below. The size argument must match the number of
 * chunks in their segments.
 */
private val dataloreIconStrings = decodeTable(
    2,
    intArrayOf(113, 106, 65, 35, 100, 43, 106),
    EncodedSegment("", '\u0007', 88),
)

private val dataloreSubtitleStrings = decodeTable(
    3,
    intArrayOf(26, 53, 62, 114, 81, 63, 9),
    EncodedSegment("", '\u001e', 58),
)

private val spaceTitleStrings = decodeTable(
    4,
    intArrayOf(125, 11, 9, 113, 97, 65, 2),
    EncodedSegment("", '\u0007', 73),
    EncodedSegment("", '\u0005', 19),
)

private val spaceIconStrings = decodeTable(
    2,
    intArrayOf(4, 17, 74, 52, 118, 73, 26),
    EncodedSegment("", '\u0010', 91),
)

private val serviceMenuFirstItemStrings = decodeTable(
    3,
    intArrayOf(82, 81, 68, 47, 54, 117, 90),
    EncodedSegment("", '\u000f', 85),
)

private val serviceMenuLastItemStrings = decodeTable(
    3,
    intArrayOf(81, 114, 92, 31, 73, 79, 48),
    EncodedSegment("", '\u0012', 50),
)

private val serviceMenuClickStrings = decodeTable(
    4,
    intArrayOf(21, 51, 24, 10, 22, 41, 57),
    EncodedSegment("", '\u0005', 125),
    EncodedSegment("", '\u0002', 124),
)

private val spaceMenuFirstItemStrings = decodeTable(
    3,
    intArrayOf(28, 46, 5, 99, 88, 85, 60),
    EncodedSegment("", '\u000f', 51),
)

private val spaceMenuLastItemStrings = decodeTable(
    3,
    intArrayOf(23, 108, 39, 55, 21, 71, 126),
    EncodedSegment("", '\u0014', 78),
)

private val spaceMenuClickStrings = decodeTable(
    6,
    intArrayOf(26, 70, 68, 94, 77, 40, 59),
    EncodedSegment("", '\n', 5),
    EncodedSegment("", '\u0005', 116),
)

/**
 * Shown in place of the list when there is nothing to display. The bottom padding equal to the tab
 * height keeps the centred text level with the area above the tabs.
 */
@Composable
private fun NoServicesMessage() {
    Column(
        modifier = Modifier.fillMaxSize().padding(bottom = defaultTabHeight),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            LocalI18n.current.tr(decodedStrings[7]),
            style = MaterialTheme.typography.subtitle1,
        )
    }
}

@Composable
fun ServicesList(filter: String = "") {
    // Every manager comes from composition locals, so the list works with whichever instances the
    // surrounding tree provides.
    val statisticsManager = LocalStatisticsManager.current
    val serviceManager = LocalServiceManager.current
    val projectsManager = LocalProjectsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    // The scope is tied to this composable's lifetime. Launches started from item callbacks are
    // cancelled when ServicesList leaves the composition.
    val localScope = rememberCoroutineScope()

    // The group starts expanded again after recreation, because plain remember does not survive
    // saved-state restoration.
    var expandedState by remember { mutableStateOf(true) }

    // Holds the instance waiting for disconnect confirmation, and null while no dialog is shown.
    // It is passed whole to the dialog handlers so they can clear it.
    val disconnectServiceDialogState = remember { mutableStateOf<ServiceInstance?>(null) }
    // rememberSaveable keeps the sign-in dialog open across saved-state restoration.
    var connectServiceDialogState by rememberSaveable { mutableStateOf(false) }

    val serviceInstances by serviceManager.serviceInstances.collectAsState()

    // This uses the unfiltered list, so the connected group stays expanded even when the filter
    // hides every instance.
    val displayConnectedGroup = serviceInstances.isNotEmpty()
    val provider = LocalAccountManager.current.space
    // Only connected instances are narrowed by the filter. Available services ignore it.
    val connectedServices =
        serviceInstances.filter { it.matches(filter) }
    // A service counts as available only while no instance refers to it by reference. It drops out
    // once any instance is connected.
    val availableServices =
        serviceManager.services.filter { service ->
            serviceInstances.none { instance ->
                instance.parent === service
            }
        }

    // The empty message needs both lists empty. A filter that hides every connected instance still
    // shows the available services.
    if (connectedServices.isEmpty() && availableServices.isEmpty()) {
        NoServicesMessage()
        return
    }

    ScrollableColumn(Modifier.fillMaxSize()) {

        AccordionSwitch(expanded = displayConnectedGroup) {
            connectedServices.forEach { instance ->
                val onRunRequest: (Launcher, EventGenerator) -> Unit = { launcher, eventGenerator ->
                    localScope.launch {
                        // The analytics event is sent before the launch, inside the same
                        // coroutine, so a launch that throws still leaves the event recorded. The
                        // event is built by adding action, service id, tab source and input
                        // generator with +.
                        statisticsManager.event(Counters.UI.ServicesActions, EventAction.open + EventData.Service(instance.parent.fusId) + EventSource.serviceTab + eventGenerator)
                        osIntegrationManager.launch(instance, launcher)
                    }
                }
                // Space instances get the richer item with install and add-instance actions. Every
                // other instance uses the plain item.
                if (instance is SpaceServiceInstance) {
                    ConnectedSpaceItem(
                        instance,
                        Launcher.Browser,
                        onRunRequest,
                        onInstallAppRequest = { localScope.launch { osIntegrationManager.installSpaceApp(instance) } },
                        onAddAnotherInstanceRequest = { connectServiceDialogState = true },
                        onDisconnectRequest = { disconnectServiceDialogState.value = instance },
                    )
                } else {
                    // Each non-Space instance collects its own parent's info, so a rename
                    // recomposes only that item.
                    val serviceInfo by instance.parent.info.collectAsState()
                    ConnectedDataloreItem(
                        serviceInfo,
                        onRunRequest,
                        onDisconnectRequest = { disconnectServiceDialogState.value = instance },
                    )
                }
            }
        }

        if (availableServices.isNotEmpty()) {
            CollapsibleColumn(
                i18n.tr(servicesListContentStrings[3]),
                { expandedState = !expandedState },
                expanded = expandedState,
            ) {
                availableServices.forEach { service ->
                    val serviceInfo by service.info.collectAsState()
                    LargeItem(
                        title = { ItemTitle(serviceInfo.name) },
                        onClick = {
                            if (service.requiresLogin) {
                                connectServiceDialogState = true
                            } else {
                                navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                            }
                        },
                        icon = { size ->
                            ImageFromDataUrl(serviceInfo.iconUrl, serviceInfo.name, Modifier.size(size))
                        },
                    )
                }
            }
        }

        // A non-null pending instance is what opens the confirmation dialog. Clearing the state
        // closes it.
        disconnectServiceDialogState.value?.let { instance ->
            val title = if (instance.parent.requiresLogin) {
                i18n.tra(servicesListContentStrings[13], servicesListContentStrings[10] to instance.name)
            } else {
                i18n.tra(servicesListContentStrings[0], servicesListContentStrings[11] to instance.name)
            }
            Dialog(
                title,
                if (instance.parent.requiresLogin) i18n.tr(servicesListContentStrings[5])
                else i18n.tr(servicesListContentStrings[2]),
                DisconnectServiceHandler(serviceManager, instance, statisticsManager, projectsManager, disconnectServiceDialogState),
                confirmText = if (instance.parent.requiresLogin) i18n.tr(servicesListContentStrings[7])
                else i18n.tr(servicesListContentStrings[1]),
                dismissText = i18n.tr(servicesListContentStrings[6]),
                onDismiss = CloseDisconnectDialogHandler(disconnectServiceDialogState),
            )
        }

        // This flag is set by the add-instance menu item and by clicking an available service that
        // needs a login.
        if (connectServiceDialogState) {
            SignInToSpaceDialog(
                LoginEventHandler(statisticsManager),
                RegisterEventHandler(statisticsManager),
                {
                    // A pending login on the Space provider is cancelled before the dialog is
                    // hidden, so closing the dialog also stops the sign-in in progress.
                    provider.cancelLogin()
                    connectServiceDialogState = false
                },
            )
        }

    }
}

/**
 * Item for a connected non-Space service. A click, or the menu's first entry, opens it in the
 * browser, and the menu can also navigate or disconnect.
 */
@Composable
private fun ConnectedDataloreItem(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, EventGenerator) -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val i18n = LocalI18n.current
    LargeItem(
        title = { ItemTitle(serviceInfo.name) },
        onClick = {
            onRunRequest(Launcher.Browser, EventGenerator.mouse)
        },
        icon = { size ->
            ImageFromDataUrl(
                serviceInfo.iconUrl,
                i18n.tra(dataloreIconStrings[1], dataloreIconStrings[0] to serviceInfo.name),
                Modifier.size(size),
            )
        },
        menu = {
            ConnectedServiceMenu(
                serviceInfo,
                onRunRequest,
                onDisconnectRequest,
            )
        },
        subtitle = { TextWithLinkIcon(i18n.tr(dataloreSubtitleStrings[2])) },
    )
}

/**
 * Item for a connected Space instance. Clicking it runs principalLauncher, and the callbacks come
 * from ServicesList so that dialogs and launches stay owned by the list.
 */
@Composable
private fun ConnectedSpaceItem(
    instance: SpaceServiceInstance,
    principalLauncher: Launcher,
    onRunRequest: (Launcher, EventGenerator) -> Unit,
    onInstallAppRequest: () -> Unit,
    onAddAnotherInstanceRequest: () -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val i18n = LocalI18n.current
    LargeItem(
        title = {
            ItemTitle(
                instance.name,
                needsTitleBadge = true,
                titleBadgeText = i18n.tra(spaceTitleStrings[3], spaceTitleStrings[0] to spaceTitleStrings[2]),
                inlineContent = titleSpaceIconContent,
            )
        },
        onClick = {
            onRunRequest(principalLauncher, EventGenerator.mouse)
        },
        icon = { size ->
            val logoUrl = instance.logoUrl
            if (logoUrl != null) {
                ImageFromDataUrl(
                    logoUrl,
                    i18n.tra(spaceIconStrings[1], spaceIconStrings[0] to instance.name),
                    Modifier.size(size),
                )
            } else {
                Avatar(instance.name, url = instance.instanceUrl, size = size)
            }
        },
        menu = {
            ConnectedSpaceMenu(
                instance.parent.info.collectAsState().value,
                onRunRequest,
                onInstallAppRequest,
                onAddAnotherInstanceRequest,
                onDisconnectRequest,
            )
        },
        subtitle = { TextWithLinkIcon(instance.domain) },
    )
}

/**
 * Appends a suffix from the shared table to the text and registers ServiceLinkIcon, sized two
 * units, under another table key as inline content for TaggedText. The hand cursor marks the text
 * as clickable.
 */
@Composable
private fun TextWithLinkIcon(text: String) {
    TaggedText(
        text + decodedStrings[26],
        Modifier.cursor(PointerIcon.Hand),
        inlineContent = mapOf(decodedStrings[17] to @Composable { ServiceLinkIcon(Modifier.size(2.unit)) }),
    )
}

@Composable
private fun ConnectedServiceMenu(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, EventGenerator) -> Unit,
    onDisconnectRequest: () -> Unit,
) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    // The menu label is a translation with the service name passed in.
    ItemMenu(
        label = i18n.tra(decodedStrings[20], decodedStrings[11] to serviceInfo.name),
        // items are told apart by their position: their ids are hidden strings
        menuItems = listOf(
            DropdownItem(0) {
                Text(i18n.tr(serviceMenuFirstItemStrings[0]))
                Spacer(Modifier.width(0.25.unit))
                Icon(Icon.ExternalLink, null, Modifier.size(2.unit))
            },
            DropdownItem(i18n.tr(decodedStrings[14]), 1),
            DropdownItem.Delimiter,
            DropdownItem(2) {
                // The disconnect entry is drawn in the onError colour to set it apart as
                // destructive.
                Text(i18n.tr(serviceMenuLastItemStrings[2]), color = MaterialTheme.colors.onError)
            }
        ),
        onMenuItemOnClick = { item ->
            when (item) {
                0 -> {
                    onRunRequest(
                        Launcher.Browser,
                        EventGenerator.mouse
                    )
                }
                1 -> {
                    navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                }
                2 -> {
                    onDisconnectRequest()
                }
            }
        },
    )
}

/**
 * Space variant of the item menu. It adds install-app and add-another-instance entries between the
 * overview and disconnect entries.
 */
@Composable
private fun ConnectedSpaceMenu(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, EventGenerator) -> Unit,
    onInstallAppRequest: () -> Unit,
    onAddAnotherInstanceRequest: () -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    ItemMenu(
        label = i18n.tra(decodedStrings[4], decodedStrings[11] to serviceInfo.name),
        // items are told apart by their position: their ids are hidden strings
        menuItems = listOf(
            DropdownItem(0) {
                Text(i18n.tr(spaceMenuFirstItemStrings[0]))
                Spacer(Modifier.width(0.25.unit))
                Icon(Icon.ExternalLink, null, Modifier.size(2.unit))
            },
            DropdownItem(i18n.tr(decodedStrings[14]), 1),
            DropdownItem(
                i18n.tra(decodedStrings[3], decodedStrings[19] to serviceInfo.name),
                2
            ),
            DropdownItem(i18n.tr(decodedStrings[9]), 3),
            DropdownItem.Delimiter,
            DropdownItem(4) {
                Text(i18n.tr(spaceMenuLastItemStrings[1]), color = MaterialTheme.colors.onError)
            }
        ),
        onMenuItemOnClick = { item ->
            when (item) {
                0 -> {
                    onRunRequest(
                        Launcher.Browser,
                        EventGenerator.mouse
                    )
                }
                2 -> {
                    onInstallAppRequest()
                }
                1 -> {
                    navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                }
                3 -> {
                    onAddAnotherInstanceRequest()
                }
                4 -> {
                    onDisconnectRequest()
                }
            }
        },
    )
}

/** Where a connected service instance opens. */
enum class Launcher { Browser }
