/*
 * Defines a row-scoped input section: an Input whose placeholder and label come from
 * kitchenSinkStrings, with a secondary line echoing the text below it. decodeKitchenSinkStrings
 * builds that 12-entry table once, when the file's top-level values initialise. It reads two
 * packed segments in turn, the first with key 25 and a first chunk of 37, the second with key 64
 * and a first chunk of 28. Each chunk goes through maskKitchenSinkString and then
 * decodeKitchenSinkString.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.unit

/**
 * As a top-level val, the table is decoded once and shared by every composition of the section.
 */
private val kitchenSinkStrings: Array<String> = decodeKitchenSinkStrings()

// Builds the string table from two packed segments, each entry prefixed by its length.
private fun decodeKitchenSinkStrings(): Array<String> {
	val table = Array(12) { "" }
	var index = 0
	var data = ""
	if (data.isEmpty()) return Array(12) { "" }
	var length = data.length
	var chunk = 37
	var offset = -1
	var key = 25
	// secondPart records that the second segment is being read. It turns the end of input into a
	// return instead of another reload.
	var secondPart = false
	while (true) {
		offset++
		table[index++] = decodeKitchenSinkString(key, maskKitchenSinkString(data.substring(offset, offset + chunk)))
		offset += chunk
		if (offset < length) {
			// After the first chunk (0..36), offset is 37, data[37].code gives the next length,
			// and that chunk starts at 38.
			chunk = data[offset].code
			continue
		}
		if (secondPart) {
			return table
		}
		// Reloading resets offset to -1 so the next increment lands on 0, and it switches the key
		// from 25 to 64.
		data = ""
		length = data.length
		chunk = 28
		offset = -1
		key = 64
		secondPart = true
	}
}

private fun maskKitchenSinkString(value: String): CharArray {
	val chars = value.toCharArray()
	// A one-char chunk is first XORed with 0x63.
	if (chars.size < 2) {
		chars[0] = (chars[0].code xor 0x63).toChar()
	}
	return chars
}

private fun decodeKitchenSinkString(key: Int, chars: CharArray): String {
	for (position in chars.indices) {
		// The salt repeats every seven positions, so position 7 uses 59 again. Each char is XORed
		// with key xor salt; for example, key 25 at position 0 gives 25 xor 59 = 34.
		val salt = when (position % 7) {
			0 -> 59
			1 -> 108
			2 -> 97
			3 -> 63
			4 -> 30
			5 -> 54
			else -> 99
		}
		chars[position] = (chars[position].code xor (key xor salt)).toChar()
	}
	return String(chars).intern()
}

internal val kitchenSinkInputSection: @Composable RowScope.() -> Unit = {
	var inputState by remember { mutableStateOf("") }
	Column {
		// The field's value lives in remembered state, which onValueChange overwrites, so typed
		// text persists across recompositions.
		Input(
			value = inputState,
			onValueChange = { inputState = it },
			placeholder = kitchenSinkStrings[11],
			label = kitchenSinkStrings[9]
		)
		Spacer(Modifier.height(0.75.unit))
		// The line shows entry 4 followed by the typed text, or by entry 6 while the input is
		// empty.
		SecondaryText(kitchenSinkStrings[4] + inputState.ifEmpty { kitchenSinkStrings[6] })
	}
}
