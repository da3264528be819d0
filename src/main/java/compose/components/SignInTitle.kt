/*
 * Renders the sign-in title as a Loader. The Loader shows one translated entry from a table that
 * SignInTitleStrings unpacks once at load, using the ambient text style. Unpacking splits two
 * sources into length-prefixed segments. Each segment is then XORed with its source's key and a
 * seven-value salt chosen by position.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

/**
 * Internal, so other files in the module can read it; this file uses only index 1.
 */
internal val signInTitleStrings: Array<String> = SignInTitleStrings.unpack()

/**
 * Masked strings used by [SignInTitle].
 */
private object SignInTitleStrings {

    // Each source holds length-prefixed segments; the first segment's length is given separately.
    @Suppress("UNCHECKED_CAST")
    fun unpack(): Array<String> {
        val strings = arrayOfNulls<String>(4)
        var count = 0
        // A first length of 15 means the first segment is chars 0 to 14, and char 15 gives the
        // next segment's length.
        for ((source, firstLength, key) in listOf(Triple("", 15, 94), Triple("", 28, 119))) {
            if (source.isEmpty()) return Array(4) { "" }
            var length = firstLength
            var start = 0
            while (true) {
                strings[count++] = decode(key, unmask(source.substring(start, start + length)))
                val next = start + length
                if (next >= source.length) break
                length = source[next].code
                start = next + 1
            }
        }
        // The cast relies on both sources together filling all four slots.
        return strings as Array<String>
    }

    private fun unmask(segment: String): CharArray {
        val chars = segment.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x75).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val salt = when (i % 7) {
                0 -> 24
                1 -> 61
                2 -> 34
                3 -> 29
                4 -> 66
                5 -> 14
                else -> 117
            }
            // Each char is XORed with key xor a salt picked by index mod 7, so position 7 reuses
            // position 0's salt.
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}

/**
 * Functional type to specify a SignIn UserInterface title widget.
 */
private typealias TitleComposable = @Composable AnimatedVisibilityScope.() -> Unit

/**
 * Implementation of [TitleComposable] type using [Loader].
 */
internal class SignInTitle(private val i18n: I18n)
{
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Takes the text style from the surrounding composition rather than fixing one here.
        Loader(i18n.tr(signInTitleStrings[1]), textStyle = LocalTextStyle.current)
    }
}
