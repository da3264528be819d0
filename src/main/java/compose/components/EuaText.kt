/*
 * Renders an end-user agreement screen: a scrollable column with a heading, then the agreement
 * body from the composition-local agreement manager, shown as simple HTML. The heading string is
 * built once, when the file is initialized, by two private helpers that run in order: the masking
 * step first, then the cyclic XOR decode.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager

import components.layout.ScrollableColumn

import compose.jewel.SimpleHtmlView

import jewel.unit

/**
 * The default padding gives zero horizontal space and DEFAULT_BLINKER_HEIGHT of vertical space
 * around the scrolled content.
 */
@Composable
fun EuaText(modifier: Modifier = Modifier, values: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT)) {
    val euaManager = LocalEndUserAgreementManager.current

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ScrollableColumn(contentPadding = values) {

            Text(euaHeaderText, style = MaterialTheme.typography.h1)

            SimpleHtmlView(euaManager.euaText, modifier = Modifier.padding(end = 1.unit))
        }
    }
}

private val euaHeaderText: String = decodeHeaderString(99, toHeaderChars(""))

// Single-character strings get an extra mask before decoding.
private fun toHeaderChars(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    // Only an array of exactly one char is changed here; empty or longer arrays are returned
    // untouched.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0xb).toChar()
    }
    return chars
}

// XOR-decodes the characters with the key and a seven-step mask cycle.
private fun decodeHeaderString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven indices; for example, index 9 gives 9 % 7 = 2 and mask 111,
        // so that char is XORed with 99 xor 111.
        val mask = when (index % 7) {
            0 -> 28
            1 -> 38
            2 -> 111
            3 -> 4
            4 -> 3
            5 -> 21
            else -> 11
        }
        // The array passed in is overwritten in place, and XORing with the same value again
        // restores the input.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal results share one pooled String instance.
    return String(chars).intern()
}
