/*
 * Records a keyboard shortcut in a text input. Key events are caught before the input handles
 * them, turned into text by convertToShortcut, and shown through beautifyShortcut. The caller is
 * told only on a key press that carries a char or an action key. A clear link fades in under the
 * field while the committed value is non-empty. Modifier and link labels come from tables built at
 * load time: unpackStrings walks length-prefixed chunks, and each chunk passes through
 * toCharArrayXor and decodeString with one of the XOR tables.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import java.awt.event.KeyEvent
import jewel.Input
import org.xnap.commons.i18n.I18n

private val KEY_TABLE = intArrayOf(110, 126, 20, 107, 85, 73, 50)

private val LABEL_TABLE = intArrayOf(113, 110, 109, 19, 49, 73, 24)

@Composable
fun HotkeyInput(
  value: String,
  onValueChange: (String) -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  label: String? = null,
  isErrorValue: Boolean = false,
) {
  val i18n: I18n = LocalI18n.current
  // Resets to value whenever the caller's value changes. In between, it holds whatever the last
  // key event produced.
  var localValue by remember(value) { mutableStateOf(value) }

  Field(
    modifier = Modifier.animateContentSize(animationSpec = defaultTween()),
    description = {
      FadeInOut(value.isNotEmpty()) {
        DescriptionEntry {
          LinkButton(
            text = i18n.tr(labels[0]),
            click = { onValueChange("") },
          )
        }
      }
    },
    content = {
      val composableValue: String = beautifyShortcut(localValue)
      Input(
        value = TextFieldValue(
          composableValue,
          TextRange(composableValue.length)
        ),
        onValueChange = {},
        modifier = modifier.onPreviewKeyEvent {
          // Events without an AWT event pass through to the input.
          val awtEvent: KeyEvent = it.awtEventOrNull ?: return@onPreviewKeyEvent false
          // Every event, releases included, updates the shown text.
          localValue = convertToShortcut(awtEvent)
          // Only a press that carries a char or an action key is reported. A press of a modifier
          // alone only changes what is shown.
          if (awtEvent.id == KeyEvent.KEY_PRESSED && (awtEvent.isActionKey || awtEvent.keyChar != '\uFFFF')) {
            onValueChange(localValue)
          }
          // An event that yields no text brings back the committed value. Returning true consumes
          // the event, so the input never edits its text itself.
          if (localValue.isEmpty()) {
            localValue = value
          }
          true
        },
        enabled = enabled,
        readOnly = readOnly,
        label = label,
        isError = isErrorValue,
      )
    },
  )
}

/**
 * Builds modifier labels in a fixed order for each OS, then appends the key. On macOS the order is
 * control, alt, shift, meta. Elsewhere it is control, meta, shift, alt, AltGraph. Returning from
 * the labelled block ends only the modifier part.
 */
fun convertToShortcut(e: KeyEvent): String {
  val list: MutableList<String?> = mutableListOf()
  run l1@{
    if (OS.isMac()) {
      if (e.isControlDown) {
        list.add(keyLabels[20])
      }
      if (e.isAltDown) {
        list.add(keyLabels[16])
      }
      if (e.isShiftDown) {
        list.add(keyLabels[17])
      }
      if (!e.isMetaDown) {
        return@l1
      }
      list.add(keyLabels[10])
      return@l1
    }
    if (e.isControlDown) {
      list.add(keyLabels[14])
    }
    if (e.isMetaDown) {
      list.add(keyLabels[12])
    }
    if (e.isShiftDown) {
      list.add(keyLabels[13])
    }
    if (e.isAltDown) {
      list.add(keyLabels[21])
    }
    if (e.isAltGraphDown) {
      list.add(keyLabels[2])
    }
  }
  if (e.keyChar != '\uFFFF') {
    val ch: Char = e.keyCode.toChar()
    list.add(
      when {
        ch.isLetter() -> ch.uppercaseChar().toString()
        ch == KeyEvent.VK_ESCAPE.toChar() -> keyLabels[8]
        else -> ch.toString()
      }
    )
    return list.joinToString(separator = "")
  }
  // Keys without a char, such as arrows or function keys, are named with KeyEvent.getKeyText. A
  // press of a modifier alone yields only the modifier labels.
  if (e.isActionKey) {
    list.add(KeyEvent.getKeyText(e.keyCode))
  }
  return list.joinToString(separator = "")
}

/**
 * Empty input comes back unchanged, and outside macOS the text is never changed. On macOS a chain
 * of label replacements runs, each on the result of the one before.
 */
@Composable
private fun beautifyShortcut(s: String): String {
  if (s.isEmpty()) {
    return s
  }
  if (OS.isMac()) {
    return s.replace("", "")
      .replace(keyLabels[12], "")
      .replace(keyLabels[1], "")
      .replace(keyLabels[13], "")
      .replace(keyLabels[15], "")
      .replace(keyLabels[14], "")
      .replace(keyLabels[21], "")
      .replace(keyLabels[4], "")
      .replace(keyLabels[0], "")
      .replace(keyLabels[9], "")
      .replace(keyLabels[11], "")
      .replace(keyLabels[3], "")
      .replace(keyLabels[5], "")
  }
  return s
}

/**
 * Only text of exactly one char is XORed with key. Longer text passes through unchanged.
 */
private fun toCharArrayXor(text: String, key: Int): CharArray {
  val chars = text.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor key).toChar()
    return chars
  }
  return chars
}

/**
 * XORs each char with intermediate and with a table entry chosen by index modulo the table size.
 * With a seven-entry table, index 9 uses keyArray[2].
 */
private fun decodeString(intermediate: Int, byteArray: CharArray, keyArray: IntArray): String {
  for (idx in byteArray.indices) {
    byteArray[idx] = (byteArray[idx].code xor (intermediate xor keyArray[idx % keyArray.size])).toChar()
  }
  return String(byteArray).intern()
}

// Every packed entry after the first is preceded by one char holding its length.
private fun unpackStrings(
  target: Array<String?>,
  start: Int,
  packed: String,
  firstLength: Int,
  key: Int,
  singleCharKey: Int,
  table: IntArray,
): Int {
  var index = start
  // Empty packed text fills target with empty strings from start and returns the array size. Any
  // later call on the same array then starts at its end.
  if (packed.isEmpty()) return target.size.also { target.fill("", start) }
  var length = firstLength
  var position = -1
  // The first entry is firstLength chars from position 0. After each entry, the char at position
  // gives the next entry's length. The return value is the next free index in target.
  while (true) {
    position++
    target[index++] = decodeString(key, toCharArrayXor(packed.substring(position, position + length), singleCharKey), table)
    position += length
    if (position >= packed.length) {
      return index
    }
    length = packed[position].code
  }
}

@Suppress("UNCHECKED_CAST")
private fun buildKeyLabels(): Array<String> {
  val byteArray = arrayOfNulls<String>(23)
  // The second source continues at the index the first one returned, with key 8 instead of 113.
  // Both use the same single-char key and table.
  val next = unpackStrings(byteArray, 0, "", 6, 113, 0x32, KEY_TABLE)
  unpackStrings(byteArray, next, "", 3, 8, 0x32, KEY_TABLE)
  return byteArray as Array<String>
}

/**
 * Built once, at load. Both convertToShortcut and beautifyShortcut index into it.
 */
private val keyLabels: Array<String> = buildKeyLabels()

@Suppress("UNCHECKED_CAST")
private fun buildLabels(): Array<String> {
  val arrayByte = arrayOfNulls<String>(4)
  // Four slots: the first source uses starting length 6 and key 65, the second 22 and 63. Only
  // entry 0, the clear link's key, is read.
  val next = unpackStrings(arrayByte, 0, "", 6, 65, 0x18, LABEL_TABLE)
  unpackStrings(arrayByte, next, "", 22, 63, 0x18, LABEL_TABLE)
  return arrayByte as Array<String>
}

private val labels: Array<String> = buildLabels()
