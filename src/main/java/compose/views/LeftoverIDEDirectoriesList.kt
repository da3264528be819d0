package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Dialog
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea

import java.time.Instant

import jewel.Button
import jewel.unit

import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

import unnamed.humanizedRelativeTime

internal class LeftoverIDEDirectoriesList(
    private val i18n: I18n,
    private val confirmDeleteAllState: MutableState<Boolean>,
    private val noDirectoriesVisibleState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<Application?>,
    private val groupedDirectoryInfos: Map<Application, List<LeftoverIDEDirectoryInfo>>,
    private val statisticsManager: StatisticsManager,
    private val diskUsageManager: ApplicationDiskUsage,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
    private val applications: List<Application>,
    private val combinedInfos: Map<Application, DirectoryInfo>,
    private val osIntegrationManager: OSIntegrationManager,
    private val localScope: CoroutineScope
) {
  @Composable
  operator fun invoke() {
    // The early return also suppresses both dialogs while the empty message is shown.
    if (noDirectoriesVisibleState.value) {
      NoDirectoriesMessage()
      return
    }
    // This dialog appears only when the chosen application still has a non-empty group. A null
    // state, a missing key or an empty list shows nothing. trn picks the plural form from
    // infos.size, so one directory and three directories get different titles.
    confirmDeleteState.value
        ?.let { application ->
          groupedDirectoryInfos[application]
              ?.takeIf { it.isNotEmpty() }
              ?.let { infos ->
                Dialog(
                    title = i18n.tra(
                        i18n.trn(
                            strings[21],
                            strings[27],
                            infos.size.toLong()
                        ),
                        strings[30] to application.fullName
                    ),
                    message = i18n.tr(strings[31]),
                    onConfirm = confirmDeleteAction(statisticsManager, application, infos, diskUsageManager, confirmDeleteState),
                    confirmText = i18n.tr(strings[11]),
                    dismissText = i18n.tr(strings[8]),
                    onDismiss = cancelDeleteAction(application, confirmDeleteState)
                )
              }
        }
    // This check is independent of the per-application dialog, so both dialogs can be emitted in
    // the same pass when both states are set.
    if (confirmDeleteAllState.value) {
      Dialog(
          title = i18n.tr(strings[28]),
          message = i18n.tr(strings[23]),
          onConfirm = confirmDeleteAllAction(
              statisticsManager,
              leftoverIDEDirectoryInfos,
              diskUsageManager,
              confirmDeleteAllState
          ),
          confirmText = i18n.tr(strings[6]),
          dismissText = i18n.tr(strings[18]),
          onDismiss = remember(confirmDeleteAllState) { dismissDeleteAllAction(confirmDeleteAllState) }
      )
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // Applications are drawn in list order. One is skipped when it has no non-empty group or no
      // combined DirectoryInfo.
      applications.forEachIndexed { index, application ->
        groupedDirectoryInfos[application]
            ?.takeIf { it.isNotEmpty() }
            ?.let { infos ->
              combinedInfos[application]
                  ?.let { combined ->
                    if (index > 0) {
                      // index counts skipped applications too. If the application at 0 is skipped,
                      // the first group actually drawn (index 1) still gets this gap.
                      Spacer(modifier = Modifier.height(2.unit))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                      // weight(1F) gives the name column the remaining width while the delete
                      // button keeps its own width. Both sides align by baseline.
                      Row(modifier = Modifier.weight(1F).alignByBaseline()) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                          Text(
                              text = application.fullName,
                              style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                          )
                          Spacer(modifier = Modifier.height(0.75.unit))
                          Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            SecondaryText(
                                text = combined.size.humanFileSize(1),
                                style = MaterialTheme.typography.body2
                            )
                            // When lastModified equals Instant.EPOCH, the age text and its spacer
                            // are left out and only the size shows.
                            if (combined.lastModified != Instant.EPOCH) {
                              Spacer(modifier = Modifier.width(1.unit))
                              SecondaryText(
                                  text = i18n.tra(
                                      strings[17],
                                      strings[26] to combined.lastModified.toEpochMilli()
                                          .humanizedRelativeTime()
                                  ),
                                  style = MaterialTheme.typography.body2
                              )
                            }
                          }
                        }
                      }
                      // The 0.5-unit start padding keeps the button off the name column.
                      Row(
                          modifier = Modifier.padding(start = 0.5.unit).alignByBaseline(),
                          horizontalArrangement = Arrangement.Start,
                          verticalAlignment = Alignment.Top
                      ) {
                        Button(
                            text = i18n.tr(strings[7]),
                            onClick = requestDeleteAction(application, confirmDeleteState),
                            compact = true
                        )
                      }
                    }
                    // Each directory gets its own row after a small spacer. The tooltip text names
                    // the OS file manager, and tooltipContent builds what the row shows for that
                    // directory.
                    infos
                        .forEach { info ->
                          Spacer(modifier = Modifier.height(0.75.unit))
                          Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            TooltipArea(
                                tooltip = i18n.tra(strings[4], strings[13] to osIntegrationManager.fileManagerName),
                                content = tooltipContent(info, statisticsManager, localScope, osIntegrationManager)
                            )
                          }
                        }
                  }
            }
      }
    }
  }

  companion object {
    /**
     * Assigned once at the end of the init block below; every index used above must exist in it.
     */
    private lateinit var strings: Array<String>

    // Builds the string table from two encoded blobs, each split into length-prefixed chunks
    init {

      // Each char is XORed with the blob key and with a mask chosen by its position mod 7, so
      // positions 0 and 7 both use 0x0d.
      fun decode(i: Int, arr: CharArray): String = arr
          .mapIndexed { index, c ->
            (c.code xor i xor when (index % 7) {
              0 -> 0x0d
              1 -> 0x08
              2 -> 0x7e
              3 -> 0x28
              4 -> 0x12
              5 -> 0x2b
              else -> 0x52
            }).toChar()
          }
          .joinToString("")
          .intern()

      fun toChars(decoded: String): CharArray {
        val chars = decoded.toCharArray()
        // Only a one-char chunk gets this extra XOR with 0x52.
        if (chars.size < 2) {
          chars[0] = (chars[0].code xor 0x52).toChar()
        }
        return chars
      }

      // s is the blob being read and l is its length. chunkLength starts at the first blob's fixed
      // first-chunk length, 0x4a.
      var s = ""
      val list = mutableListOf<String>()
      var i = -1
      var l = s.length
      var chunkLength = 0x4a
      var secondBlob = false
      // When the current blob is empty, 32 empty strings are appended and the loop stops, so
      // indexes up to 31 still resolve.
      while (l > 0 || run { list += Array(32) { "" }; false }) {
        // i starts at -1, so the first chunk begins at 0. Each later chunk begins one past its
        // length char.
        i++
        val substring = s.substring(i, i + chunkLength)
        // The first blob is decoded with key 0x02 and the second with 0x43, and all results go
        // into one list in order.
        list += decode(if (secondBlob) 0x43 else 0x02, toChars(substring))
        i += chunkLength
        if (i < l) {
          chunkLength = s[i].code
          continue
        }
        // The end of the second blob stops decoding. The end of the first falls through and
        // switches blobs.
        if (secondBlob) {
          break
        }
        // Switching blobs resets i to -1, sets the second blob's first chunk length of 6, and
        // flips the key. The loop condition then tests the new length, so an empty second blob
        // appends the 32-entry fallback.
        s = ""
        l = ""
          .length
        chunkLength = 6
        i = -1
        secondBlob = true
      }
      strings = list.toTypedArray()
    }
  }
}
