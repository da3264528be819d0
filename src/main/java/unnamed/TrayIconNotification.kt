/*
 * Shows a native Win32 tray-icon notification, using the caller's message and an entry from a
 * string table that is decoded once when the file is initialized. The table is built by walking
 * length-prefixed chunks of one encoded string and decoding each chunk with a position-dependent
 * XOR.
 */
package unnamed

import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.WString

// Strings are stored encoded in chunks, each prefixed by its length, and decoded once on first use.
private val stringTable: Array<String?> = run {
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    val length = encoded.length
    if (encoded.isEmpty()) return@run strings.apply { fill("") }
    // The first chunk's length is fixed here, and every later length is read from the char just
    // after the previous chunk.
    var chunkLength = '/'.code
    // Starting at -1 lets the increment at the top of each loop step past the length prefix, so
    // the first chunk begins at 0.
    var offset = -1
    while (true) {
        offset++
        strings[count++] = decodeString(3, decodeChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    strings
}

private fun decodeChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-char chunk gets an extra XOR before the main pass.
        chars[0] = (chars[0].code xor 0x6a).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 62
            1 -> 19
            2 -> 6
            3 -> 65
            4 -> 2
            5 -> 101
            else -> 106
        }
        // The mask cycles with index mod 7 and is combined with the key before each char is
        // flipped.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

suspend fun TrayIcon.showNotification(message: String) {
    // The table's second entry and the message are both passed as wide strings to the Win32 call.
    NativeInteropWin32.showNotification(trayIconPtr, WString(stringTable[1]), WString(message))
}
