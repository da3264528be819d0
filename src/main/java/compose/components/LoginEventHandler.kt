/*
 * Records a login analytics event for the services tab. The event combines the login action, a
 * service entry, the service-tab source and the caller's event generator. The service id comes
 * from a companion array built once, when the companion is initialised, by splitting a packed
 * literal into chunks and then unmasking and XOR-decoding each chunk.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.manager.StatisticsManager

internal class LoginEventHandler(private val statisticsManager: StatisticsManager) : (EventGenerator) -> Unit {

    override fun invoke(generator: EventGenerator) {
        statisticsManager.event(
            Counters.UI.ServicesActions,
            EventAction.login + EventData.Service(decodedStrings[0]) + EventSource.serviceTab + generator
        )
    }

    private companion object {
        // Unpacks length-prefixed chunks of the packed literal and decodes each one
        @Suppress("UNCHECKED_CAST")
        val decodedStrings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            // An empty packed literal returns an array of two empty strings at once, and the chunk
            // loop is skipped.
            if (packed.isEmpty()) return@run Array(2) { "" }
            val length = "".length
            var chunkLength = 5
            var offset = -1
            while (true) {
                offset++
                result[count++] = decode(50, unmask(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // The first chunk has the fixed length 5. Each later chunk's length is read from
                // the character just before it, and the next pass steps over that character with
                // offset++.
                chunkLength = packed[offset].code
            }
            result as Array<String>
        }

        fun unmask(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // This step changes only the first character, using its own constant, and only for
                // inputs shorter than two characters.
                chars[0] = (chars[0].code xor 0x25).toChar()
            }
            return chars
        }

        fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats with period 7 over the index. Each character is XORed with key
                // xor mask, and the key here is 50.
                val mask = when (index % 7) {
                    0 -> 96
                    1 -> 105
                    2 -> 74
                    3 -> 114
                    4 -> 74
                    5 -> 67
                    else -> 37
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled canonical instance, so equal decoded strings share one
            // object.
            return String(chars).intern()
        }
    }
}
