/*
 * Handles a UI language choice by first sending a language-change statistics event and then saving
 * the language into the shared settings flow. The event key comes from a companion table of masked
 * strings, which is built once when the class loads. unpackStrings splits a packed string into
 * chunks, and unmask and decode reverse the masking of each chunk.
 */
package compose.views

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.flow.update

internal class ConfigureLanguageAction(
    private val statisticsManager: StatisticsManager,
    private val settingsManager: SettingsManager
) : (UILanguage) -> Unit {
    override fun invoke(language: UILanguage) {
        // The event is sent before settings change, so it is recorded even if the settings update
        // triggers other work.
        statisticsManager.event(Counters.UI.SelfSettings, EventAction.changeLanguage + EventData(STRINGS[1] to language.toString()))

        // Only ui.language is replaced, and every other settings field is copied through
        // unchanged.
        settingsManager.settings.update { settings ->
            settings.copy(
                ui = settings.ui.copy(
                    language = language
                )
            )
        }
    }

    private companion object {
        // Masked strings, unpacked once when the class is loaded.
        private val STRINGS: Array<String> = unpackStrings()

        private fun unpackStrings(): Array<String> {
            val result = arrayOfNulls<String>(2)
            var index = 0
            val packed = ""
            // With nothing packed, both entries become empty strings, so STRINGS[1] can still be
            // indexed.
            if (packed.isEmpty()) return Array(2) { "" }
            val length = packed.length
            var chunkLength = 16
            // Starting at -1 lets the increment at the loop top land on 0 for the first
            // 16-character chunk. Later increments skip the character that holds the next chunk's
            // length.
            var offset = -1
            while (true) {
                offset++
                result[index++] = decode(4, unmask(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // The character right after a chunk gives the length of the next chunk as its code
                // value.
                chunkLength = packed[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-character chunk gets this extra xor; longer chunks pass through
            // unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x4f).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven positions, so index 7 uses the same mask as index
                // 0.
                val mask = when (i % 7) {
                    0 -> 100
                    1 -> 94
                    2 -> 36
                    3 -> 23
                    4 -> 67
                    5 -> 66
                    else -> 79
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
