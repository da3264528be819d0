/*
 * Handles clicks in an online tool's menu, where only position 0 does anything. That position
 * records a remove selection in the online tools popup counter and an online uninstall in the
 * Tools counter. It then passes the entry's name, application type and channel to onUninstalling.
 * The companion decodes its label table once, from chunks that each carry their own length.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * Implements (Int) -> Unit so an instance can be passed directly as a dropdown's click listener.
 */
internal class OnlineToolMenuClickHandler(
  private val statisticsManager: StatisticsManager,
  private val onUninstalling: (ToolUninstallInfo) -> Unit,
  private val entry: ApplicationManagerModelLocalEntryModel
) : (Int) -> Unit {
  // The menu's one item is told apart by its position.
  override operator fun invoke(position: Int) {
    // Every position other than 0 is ignored.
    if (position == 0) {
      statisticsManager.event(
        Counters.UI.OnlineToolsPopup, EventAction.action + EventGenerator.mouse + SelectedItem.remove)

      statisticsManager.event(
        Counters.UI.Tools,
          EventAction.uninstall + EventGenerator.mouse + EventType.online)

      // Both events are sent before this call, so they are recorded even if the callback throws.
      onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId, true))
    }
  }

  companion object {
    /**
     * Decoded once when the companion loads, with a first chunk length of 9 and key 58.
     */
    private val keys = unpack("", 9, 58)

    // Splits a packed string into chunks, each following its length char, and decodes every chunk
    private fun unpack(packed: String, firstLength: Int, key: Int): Array<String> {
      if (packed.isEmpty()) return Array(1) { "" }
      val result = ArrayList<String>()
      var length = firstLength
      var index = -1
      // Trace: index starts at -1 and becomes 0, the first chunk is chars 0..8, and index moves to
      // 9. If chars remain, the code of the char at 9 gives the next length n, and the next chunk
      // is chars 10..9+n. The loop stops once index reaches the end.
      while (true) {
        index++
        result.add(decode(key, toChars(packed.substring(index, index + length))))
        index += length
        if (index >= packed.length) {
          break
        }
        length = packed[index].code
      }
      return result.toTypedArray()
    }

    private fun toChars(value: String): CharArray {
      val chars = value.toCharArray()
      // Only a chunk shorter than two chars gets its first char XORed with a constant before
      // decode.
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x22).toChar()
      }
      return chars
    }

    // XORs every char with the key and a mask cycling over seven values
    private fun decode(key: Int, chars: CharArray): String {
      // Overwrites the array in place; the mask repeats every seven chars and is XORed together
      // with the key.
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 52
          1 -> 42
          2 -> 68
          3 -> 96
          4 -> 15
          5 -> 73
          else -> 34
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
