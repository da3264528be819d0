/*
 * Draws a project group's title: the organization name with a badge and an inline Space icon. The
 * badge text is translated from a key decoded once in the companion, and the inline icon content
 * is built once at file load and shared by all titles.
 */
package compose.components

import androidx.compose.runtime.Composable

import compose.components.layout.ItemTitle
import compose.components.layout.getTitleIconContent

import org.xnap.commons.i18n.I18n

/**
 * Built once for the whole file, so every group title reuses the same inline content instead of
 * creating it per title.
 */
private val titleSpaceIconContent = getTitleIconContent { ProjectGroupTitleIcon("") }

internal class ProjectGroupTitle(private val organizationName: String, private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        // The badge text is translated on each composition with the I18n given to this title.
        ItemTitle(this.organizationName, needsTitleBadge = true, titleBadgeText = this.i18n.tr(ProjectGroupTitle.translationKey), inlineContent = titleSpaceIconContent)
    }

    companion object {
        private val translationKey = decode(16, unmask(""))

        // The string is stored XOR-encoded and decoded once
        private fun unmask(text: String): CharArray {
            // Only a one-char input is changed, its char XORed with a constant; longer inputs are
            // left as they are.
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x48).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            // Overwrites the array in place, XORing each char with key XOR a mask that cycles
            // every seven chars, then interns the result.
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 23
                    1 -> 91
                    2 -> 48
                    3 -> 72
                    4 -> 44
                    5 -> 110
                    else -> 72
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
