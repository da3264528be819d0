/*
 * Describes a keyboard shortcut as an AWT key code plus AWT modifier codes, and checks Compose key
 * events against it. Matching, equality and hashing treat the modifiers as an unordered set, and
 * aliases take no part in any of them. stringify builds display text from the AWT key names.
 */
package compose.navigation

import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent

class Hotkey(
  private val modifiers: List<Int>,
  private val key: Int,
  val aliases: List<Hotkey> = emptyList(),
) {

  constructor(key: Int) : this(emptyList(), key)

  constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : this(
    listOf(modifier),
    key,
    aliases,
  )

  override fun toString(): String = stringify(modifiers, key)

  // Matches only when the key and the exact set of pressed modifiers agree.
  fun matches(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
    // The stored key is an AWT VK code, so it is compared with the event's native key code.
    if (key != event.key.nativeKeyCode) {
      return false
    }

    val keyMods = buildList {
      if (event.isAltPressed) add(KeyEvent.VK_ALT)
      if (event.isCtrlPressed) add(KeyEvent.VK_CONTROL)
      if (event.isShiftPressed) add(KeyEvent.VK_SHIFT)
      if (event.isMetaPressed) add(KeyEvent.VK_META)
    }


    // Containment in both directions ignores order: Hotkey(VK_CONTROL, VK_S) matches Ctrl+S but
    // not Ctrl+Shift+S, because SHIFT is pressed but absent from modifiers.
    return keyMods.containsAll(modifiers) && modifiers.containsAll(keyMods)
  }

  override fun equals(other: Any?): Boolean = when {
    this === other -> true
    javaClass != other?.javaClass -> false
    else -> {
      other as Hotkey
      when {
        modifiers.size != other.modifiers.size || !modifiers.containsAll(other.modifiers) -> false
        key != other.key -> false
        else -> true
      }
    }
  }

  override fun hashCode(): Int {
    // Hashing the modifiers as a set keeps the hash independent of their order, as in equals.
    var result = modifiers.toSet().hashCode()
    result = 31 * result + key.hashCode()
    return result
  }

  companion object {

    fun stringify(modifiers: List<Int> = emptyList(), key: Int): String = when {
      // A bare Space with no modifiers renders as an empty string.
      modifiers.isEmpty() && key == KeyEvent.VK_SPACE -> ""
      else ->
        buildList {
            modifiers.forEach { modifier -> add(KeyEvent.getKeyText(modifier)) }
            add(KeyEvent.getKeyText(key))
          }
          .joinToString(separator = if (OS.isMac()) "" else "")
    }
  }
}
