/*
 * Builds the display title for an installed-tool settings screen as a function object, so the
 * title is looked up again on every call. Each call finds the entry matching the screen's
 * application and channel, then prefers its custom name.
 */
package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import java.util.NoSuchElementException

class InstalledToolSettingsTitleName(
  private val containingCollection: List<ApplicationManagerModelLocalEntryModel>,
  private val settings: Screen.InstalledToolSettings,
) : () -> String {

  override fun invoke(): String {
    // Both application type and channel must match, so one tool on two channels resolves
    // separately; with no match the call throws.
    val settingsTitle = containingCollection.firstOrNull { it.feedItem.applicationType == this.settings.idAndChannel.applicationId && it.channelId == this.settings.idAndChannel.channelId }
      ?: throw NoSuchElementException(message)

    val channelSettings = settingsTitle.settings

    val customName = channelSettings?.customName

    // A null settings object, a null custom name and an empty custom name all fall back to
    // nameAndVersion.
    val name = if(customName.isNullOrEmpty())
      settingsTitle.feedItem.nameAndVersion
    else
      customName

    return name
  }

  companion object{
    private val MASKS = intArrayOf(23, 79, 27, 66, 21, 97, 119)

    private val message = unmask(88, "")

    private fun unmask(key: Int, text: String): String {
      val chars = text.toCharArray()
      // a single character is additionally scrambled with the last mask
      if (chars.size == 1) chars[0] = (chars[0].code xor MASKS[6]).toChar()
      for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor MASKS[index % 7])).toChar()
      }
      return String(chars).intern()
    }
  }
}
