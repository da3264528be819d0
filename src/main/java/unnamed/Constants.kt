/*
 * Defines app-wide URLs, window sizes, paddings and theme colors. The URLs are read from a
 * 13-entry string table that decodeStrings builds when the file loads, splitting encoded text into
 * length-prefixed chunks and XOR-decoding each through toChars and decode. generateReportIssueUrl
 * joins table entries with the build version, the kernel name and prefixes from RemoveOsesArg,
 * which repeats the scheme with its own keys and salts.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import jewel.getUnit

/**
 * Must stay above the properties that read it, since top-level initializers run in source order.
 */
private val strings: Array<String> = decodeStrings()

@JvmField val HOMEPAGE_URL = strings[6]
@JvmField val FAQ_URL = strings[9]
@JvmField val SHORTCUTS_URL = strings[5]
@JvmField val BLOG_URL = strings[12]
@JvmField val JBA_REGISTER_URL = strings[11]
@JvmField val SPACE_REGISTER_URL = strings[10]
val REPORT_ISSUE_URL = generateReportIssueUrl()
const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700
const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5

val APP_HORIZONTAL_PADDING = getUnit(3)
val APP_VERTICAL_PADDING = getUnit(2)
val HEADER_BACKGROUND = Color(0xFF121314)
val HOVER_BACKGROUND = FeatureColor(light = Color(0xFFEBF6FF), dark = Color(0xFF2E3338))
val MENU_HOVER_BACKGROUND = FeatureColor(light = HOVER_BACKGROUND.light, dark = Color(0xFF3E4347))
val SECONDARY_TEXT_COLOR = FeatureColor(light = Color(0xFF808080), dark = Color(0xFF989899))
val WARNING_TEXT_COLOR = FeatureColor(light = Color(0xFFCC8B00), dark = Color(0xFFEDA200))
val LINK_HOVER_COLOR = FeatureColor(light = Color(0xFF1264CC), dark = Color(0xFF7CBAF7))
val DIVIDER_COLOR = FeatureColor(light = Color(0xFFE5E9ED), dark = Color(0xFF5B5D5E))
val BORDER_COLOR = FeatureColor(light = Color(0xFFB8D1E5), dark = Color(0xFF5B5D5E))
val DIALOG_BACKGROUND = FeatureColor(light = Color.White, dark = Color(0xFF363A40))
val CALLOUT_BACKGROUND = FeatureColor(light = Color(0xFF101314), dark = Color(0xFF363A40))
/**
 * Only light is given, so dark repeats it and the theme has no effect.
 */
val CALLOUT_TEXT_COLOR = FeatureColor(light = Color(0xFF989899))
val NEW_INDICATOR_CONTENT_COLOR = FeatureColor(light = Color.White)
val NEW_INDICATOR_BACKGROUND = FeatureColor(light = Color(0xFFEA368A))
val INPUT_PLACEHOLDER_COLOR = FeatureColor(light = Color(0xFFB9B9B9), dark = Color(0xFF656566))

private fun generateReportIssueUrl(): String {
    // Entries equal to the kernel name are dropped, so when the kernel matches one, two of the
    // three remain.
    val partsToGetRid = listOf(strings[3], strings[8], strings[7])
    val currentOS = OS.kernelName


    val params = partsToGetRid
        .filter { it != currentOS } // Remove parts representing the current OS
        .joinToString(strings[1]) { "${RemoveOsesArg.strings[1]}$it" }

    return "${strings[2]}${Build.version}${strings[4]}${params}${strings[0]}${currentOS}"
}

// The string table is stored as encoded chunks, each one after the first prefixed by its length.
private fun decodeStrings(): Array<String> {
    // The second run starts at the index the first returned, so both chunk sets share this array.
    val decoded = arrayOfNulls<String>(13)
    val count = decodeChunks("", 14, 31, decoded, 0)
    decodeChunks("", 35, 77, decoded, count)
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
}

/**
 * The first chunk has firstLength chars, and every later one is preceded by one char whose code is
 * its length. For firstLength 14, chars 0 to 13 form chunk one, the code at 14 gives L, and chunk
 * two spans 15 to 14+L. Returns the next free slot.
 */
private fun decodeChunks(encoded: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
    if (encoded.isEmpty()) return target.size.also { target.fill("", start) }
    var count = start
    var position = 0
    var length = firstLength
    while (true) {
        target[count++] = decode(key, toChars(encoded.substring(position, position + length)))
        position += length
        if (position >= encoded.length) {
            return count
        }
        length = encoded[position].code
        position++
    }
}

private fun toChars(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        // Single-char chunks get an extra XOR before decode applies its own.
        chars[0] = (chars[0].code xor 0x3e).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val salt = when (i % 7) {
            0 -> 36
            1 -> 48
            2 -> 105
            3 -> 23
            4 -> 1
            5 -> 10
            else -> 62
        }
        // Salt repeats every seven chars; with key 31 at index 0 the mask is 31 xor 36 = 59.
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}

/**
 * Built on first access, from generateReportIssueUrl, with its own two-entry table.
 */
private object RemoveOsesArg {
    val strings: Array<String> = decodeStrings()

    // Same chunked encoding as the file's string table, with its own key.
    private fun decodeStrings(): Array<String> {
        val encoded = ""
        val decoded = arrayOfNulls<String>(2)
        if (encoded.isEmpty()) @Suppress("UNCHECKED_CAST") return decoded.apply { fill("") } as Array<String>
        var count = 0
        var position = 0
        // Here the first chunk is two chars long and key 79 is fixed.
        var length = 2
        while (true) {
            decoded[count++] = decode(79, toChars(encoded.substring(position, position + length)))
            position += length
            if (position >= encoded.length) {
                break
            }
            length = encoded[position].code
            position++
        }
        @Suppress("UNCHECKED_CAST")
        return decoded as Array<String>
    }

    private fun toChars(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x47).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val salt = when (i % 7) {
                0 -> 64
                1 -> 37
                2 -> 71
                3 -> 79
                4 -> 48
                5 -> 22
                else -> 71
            }
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
