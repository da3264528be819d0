/*
 * Renders an installed tool's settings: switches for automatic install, quality level and major
 * version, then the configuration section, then an uninstall text that opens a confirmation
 * dialog. Each switch saves a copy of the channel settings through the application manager's
 * coroutine scope, starting from defaults when the model has none. Labels come from two string
 * tables decoded when the file loads, using length-prefixed chunks and per-position XOR masks. One
 * remembered info state drives the dialog: setting it opens the dialog, and both callbacks clear
 * it.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra

import compose.components.ToolUninstallInfo
import compose.components.UninstallToolDialog
import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.form.defaultFieldPaddings

import jewel.Label
import jewel.NoIndication
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.unit

import kotlinx.coroutines.launch

import navigation.localNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.WARNING_TEXT_COLOR

/**
 * Decoded eagerly when the file class loads; indices 1, 2, 8, 10 and 11 are read below.
 */
private val strings: Array<String> = decodeStrings()

/**
 * Only index 1 is read below.
 */
private val labelStrings: Array<String> = decodeLabelStrings()

// Flips the single character of a one-character chunk before decoding.
private fun prepareChars(value: String, mask: Int): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

/**
 * Picks a mask by position modulo 7; for example, index 8 uses the entry for 1, which is 110, and
 * XORs it with key. It overwrites the array in place and interns the result.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 112
            1 -> 110
            2 -> 62
            3 -> 16
            4 -> 102
            5 -> 12
            else -> 84
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Uses the same scheme with its own seven-entry table; for example, index 3 uses 115.
 */
private fun decodeLabelChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 124
            1 -> 66
            2 -> 78
            3 -> 115
            4 -> 6
            5 -> 9
            else -> 111
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

// Reads the two encoded segments; each chunk is prefixed by its length.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // Fixed at 15 slots: more than 15 chunks overflow the index, and fewer leave null slots.
    val decodedStrings = arrayOfNulls<String>(15)
    var stringsIndex = 0
    var data = ""
    var dataLength = data.length
    // The first segment's opening chunk length is the code of '2', which is 50.
    var chunkLength = '2'.code
    var key = 76
    var secondSegment = false
    // Starts at -1 because the loop increments before each read, which skips each prefix
    // character; for the first chunk it lands on 0.
    var position = -1
    while (true) {
        // An empty segment returns 15 empty strings and discards anything already decoded from the
        // first segment.
        if (data.isEmpty()) return Array(15) { "" }
        position++
        decodedStrings[stringsIndex++] =
            decodeChars(key, prepareChars(data.substring(position, position + chunkLength), 0x54))
        position += chunkLength
        // The character at position is the next chunk's length prefix.
        if (position < dataLength) {
            chunkLength = data[position].code
            continue
        }
        // Decoding stops once the second segment is used up.
        if (secondSegment) {
            break
        }
        // Switches to the second segment, whose opening length is the code of '(', which is 40,
        // and whose key is 126.
        secondSegment = true
        data = ""
        dataLength = data.length
        chunkLength = '('.code
        // Reset so that the increment lands on index 0 of the new segment.
        position = -1
        key = 126
    }
    return decodedStrings as Array<String>
}

@Suppress("UNCHECKED_CAST")
private fun decodeLabelStrings(): Array<String> {
    // Three slots; a single segment decoded with key 96 and an opening chunk length of 16.
    val decodedStrings = arrayOfNulls<String>(3)
    var stringsIndex = 0
    val data = ""
    val dataLength = data.length
    if (data.isEmpty()) return Array(3) { "" }
    var chunkLength = 16
    var position = -1
    while (true) {
        position++
        decodedStrings[stringsIndex++] =
            decodeLabelChars(96, prepareChars(data.substring(position, position + chunkLength), 0x6f))
        position += chunkLength
        if (position >= dataLength) {
            break
        }
        // The next length comes from the prefix character, and the increment at the top of the
        // loop skips it.
        chunkLength = data[position].code
    }
    return decodedStrings as Array<String>
}

@Composable
fun ToolSettings(model: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = localNavigator.current
    val i18n = LocalI18n.current
    // Null keeps the dialog closed; a value opens it for that tool.
    val uninstallInfo = remember { mutableStateOf<ToolUninstallInfo?>(null) }
    // The first callback clears the info and goes back a screen; the second only clears it.
    UninstallToolDialog(uninstallInfo.value, {
        uninstallInfo.value = null
        navigator.back()
    }, {
        uninstallInfo.value = null
    })
    // Tools installed via a link get none of the three switches; null settings count as not
    // installed via a link.
    if (model.settings?.installedViaLink != true) {
        // Missing settings show as off; turning the switch on with no settings saves a fresh
        // ChannelSettings that sets only this flag.
        BooleanPreference(i18n.tr(strings[10]), model.settings?.installAutomatically ?: false, {
            applicationManager.launch {
                applicationManager.saveChannelSettings(
                    model.feedItem.applicationType,
                    model.channelId,
                    model.settings?.copy(installAutomatically = it) ?: ChannelSettings(installAutomatically = it)
                )
            }
        }, PaddingValues(defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr), 0.unit, defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr), defaultFieldPaddings.calculateBottomPadding()))
        // The quality choice appears only when there is more than one level to pick from.
        if (model.filter.quality.levels.size > 1) {
            Field(label = { LabelEntry() { Label(i18n.tr(labelStrings[1])) } }, content = {
                // The last quality level is highlighted as a warning.
                val lastLevel = model.filter.quality.levels.last()
                RadioButtonGroup(
                    model.filter.quality.levels.map { qualityLevel ->
                        RadioItem(
                            qualityLevel.item.name,
                            qualityLevel,
                            qualityLevel.item.description,
                            if (qualityLevel.item.order != lastLevel.item.order) null else WARNING_TEXT_COLOR.current()
                        )
                    },
                    model.filter.quality.levels.firstOrNull { it.selected },
                    Modifier.padding(start = 20.dp),
                    { level ->
                        applicationManager.launch {
                            // Replaces only the quality in the filter and keeps its other fields.
                            val settings = model.settings ?: ChannelSettings()
                            applicationManager.saveChannelSettings(
                                model.feedItem.applicationType,
                                model.channelId,
                                settings.copy(filter = settings.filter.copy(quality = level.appQuality))
                            )
                        }
                    }
                )
            })
        }
        // The label fills a placeholder with the major version name; turning the switch off stores
        // null as the filter's majorVersion, and turning it on stores the feed item's major
        // version.
        BooleanPreference(i18n.tra(strings[1], strings[11] to model.feedItem.majorVersion.name), model.filter.majorVersion.selected, {
            applicationManager.launch {
                val settings = model.settings ?: ChannelSettings()
                applicationManager.saveChannelSettings(
                    model.feedItem.applicationType,
                    model.channelId,
                    settings.copy(filter = settings.filter.copy(majorVersion = (if (it) model.feedItem.majorVersion else null)))
                )
            }
        }, description = i18n.tr(strings[8]))
    }
    // Composed whether or not the tool was installed via a link.
    ConfigurationSection(model)
    // Remembered so that every click reuses one interaction source; with NoIndication no press
    // effect is drawn.
    val src = remember { MutableInteractionSource() }
    // The text acts as a button: it logs the uninstall event and then sets the info that opens the
    // dialog, so the click itself only opens the dialog.
    Text(text = i18n.tr(strings[2]), modifier = Modifier.padding(start = APP_HORIZONTAL_PADDING, top = 3.unit).defaultMinSize(2.unit, 2.unit).background(MaterialTheme.colors.onError.copy(alpha = 0.3f)).clickable(interactionSource = src, indication = NoIndication, role = Role.Button, onClick = {
        statisticsManager.event(Counters.UI.ToolSettings, EventAction.uninstall + EventGenerator.mouse)
        uninstallInfo.value = ToolUninstallInfo(model.feedItem.name, model.feedItem.applicationType, model.channelId)
    }).pointerHoverIcon(PointerIcon.Hand), color = MaterialTheme.colors.onError)
}
