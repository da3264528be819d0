/*
 * Handles a selection at a given position. Position 3 starts an uninstall and position 1 starts an
 * update, each in a coroutine launched from the application manager. Position 0 passes the entry's
 * name, application type and channel to the uninstall callback, and any other position runs no
 * action. Afterwards the position indexes the key table, and a statistics event is sent when that
 * key maps to a selected item. The key table is built once from length-prefixed packed strings
 * whose chunks are XOR-decoded.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

internal class ManuallyInstalledToolHandler(
  private val applicationManager: ApplicationManager,
  private val onUninstalling: (ToolUninstallInfo) -> Unit,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val osIntegration: OSIntegrationManager,
  private val statisticsManager: StatisticsManager,
  private val event: Counters.UI,
  private val eventData: EventData
) : (Int) -> Unit {
  // Items are told apart by their position in the key table.
  override operator fun invoke(position: Int) {
    // launch does not wait for the coroutine, so the statistics step below runs before the update
    // or uninstall finishes.
    when (position) {
      3 ->
          applicationManager.launch {
            ManuallyInstalledToolUninstall(osIntegration, entry)()
          }
      1 ->
          applicationManager.launch {
            ManuallyInstalledToolUpdate(applicationManager, entry)()
          }
      0 ->
          onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId))
    }

    // The position must be a valid index into keys or this lookup throws, and a null mapping sends
    // no event.
    SelectedItem.mapValueToEventData(keys[position])?.let { selectedItem ->
      statisticsManager.event(event, eventData + EventAction.action + selectedItem)
    }
  }

  companion object {
    /**
     * The two tables are joined in order, so the second table's entries come after the first's in
     * the index range.
     */
    internal val keys = unpack("", 9, 77) + unpack("", 2, 88)

    // Splits a packed string into chunks, each following its length char, and decodes every chunk
    private fun unpack(packed: String, firstLength: Int, key: Int): Array<String> {
      if (packed.isEmpty()) return Array(2) { "" }
      val result = ArrayList<String>()
      var length = firstLength
      var index = -1
      while (true) {
        index++
        result.add(decode(key, toChars(packed.substring(index, index + length))))
        index += length
        if (index >= packed.length) {
          break
        }
        // The length char counts by its code, and the next pass's index++ steps past it.
        length = packed[index].code
      }
      return result.toTypedArray()
    }

    private fun toChars(value: String): CharArray {
      val chars = value.toCharArray()
      if (chars.size < 2) {
        // Only one-char chunks get this extra XOR before decode.
        chars[0] = (chars[0].code xor 0x60).toChar()
      }
      return chars
    }

    // XORs every char with the key and a mask cycling over seven values
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 55
          1 -> 76
          2 -> 74
          3 -> 48
          4 -> 94
          5 -> 123
          else -> 96
        }
        // i % 7 picks the mask, so index 8 reuses slot 1.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      // intern returns the pooled instance shared by equal strings.
      return String(chars).intern()
    }
  }
}
