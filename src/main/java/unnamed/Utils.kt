/*
 * Holds shared helpers: a relative-time formatter that picks localized singular or plural messages
 * by elapsed time, and two Compose effects that tie cleanup to leaving composition. One effect
 * closes signal subscriptions; the other removes window shortcuts. The formatter's message keys
 * come from a string table decoded once at file initialization from two packed texts, each with
 * its own XOR key. breakable inserts soft hyphens so long text can wrap at any character.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

import compose.Shortcut

/**
 * Holds 32 slots, filled in order from both packed texts.
 */
private val strings: Array<String?> = decodeStrings()

// Each packed table holds its entries back to back; the first entry is 0x1c chars long,
// every further entry is preceded by a char holding its length.
private fun decodeStrings(): Array<String?> {
    // Entries from the second packed text continue in the array after the first's. An empty text
    // fills every slot with an empty string, including slots already decoded.
    val decoded = arrayOfNulls<String>(32)
    var count = 0
    for ((packed, key) in listOf("" to 111, "" to 45)) {
        if (packed.isEmpty()) return decoded.apply { fill("") }
        var length = '\u001c'.code
        var start = 0
        while (true) {
            decoded[count++] = xorDecode(key, packed.substring(start, start + length).toXorBuffer())
            start += length
            if (start >= packed.length) break
            // The length char is then skipped by start++, so each later entry starts just after
            // it.
            length = packed[start].code
            start++
        }
    }
    return decoded
}

/**
 * Each char is XORed with the key i and with a mask chosen by its index mod 7.
 */
private fun xorDecode(i: Int, cs: CharArray): String {
    for ((no, c) in cs.withIndex()) cs[no] = (c.code xor i xor (
        when(no%7){0->0x52 1->0x76 2->0x46 3->0x31 4->0x74 5->0x7E
            else->0x24 })).toChar()
    return String(cs).intern()
} 

/**
 * Only a one-char chunk is XORed with 0x24 first; an empty chunk would throw at this[0].
 */
private fun String.toXorBuffer() =
    toCharArray().apply { if(size<2) this[0] = (this[0].code xor 0x24).toChar()}

/**
 * Returns a localized description of how long ago [timeMillis] was, counted in minutes, hours,
 * days, weeks, months or years.
 */
@Composable
fun humanizedRelativeTime(timeMillis: Long): String =
    with(LocalI18n.current) {
        // Example: an event 90 minutes ago gives 5400 seconds, which fails the hour test but
        // passes the day test, so the count is 1 hour. A time in the future gives negative seconds
        // and falls into the first branch.
        val now = System.currentTimeMillis()
        val seconds = (now - timeMillis) / 1000
        when {
            seconds < 60 -> tr(strings[1])
            seconds < 60 * 60 -> (seconds / 60).let {
                // trn takes the singular key, the plural key, the count that selects the form, and
                // the count again as the format argument.
                trn(strings[6], strings[11], it, it)
            }
            seconds < 60 * 60 * 24 -> (seconds / (60 * 60)).let {
                trn(strings[17], strings[5], it, it)
            }
            seconds < 60 * 60 * 24 * 7 -> (seconds / (60 * 60 * 24)).let {
                trn(strings[18], strings[13], it, it)
            }
            // Weeks cover 7 to 29 days. A month counts as 30 days and a year as 365, so 200 days
            // reports 6 months and 400 days reports 1 year; all divisions truncate.
            seconds < 60 * 60 * 24 * 30 -> (seconds / (60 * 60 * 24 * 7)).let {
                trn(strings[12], strings[16], it, it)
            }
            seconds < 60 * 60 * 24 * 365 -> (seconds / (60 * 60 * 24 * 30)).let {
                trn(strings[2], strings[29], it, it)
            }
            else -> (seconds / (60 * 60 * 24 * 365)).let {
                trn(strings[21], strings[30], it, it)
            }
        }
    }

@Composable
@JvmName("humanizedRelativeTimeOf")
fun Long.humanizedRelativeTime(): String = humanizedRelativeTime(this)

/**
 * Closes the subscription; DisposableSignalSubscription calls it when its effect is disposed.
 */
fun signalSubscriptionDisposer(subscription: Subscription<*>) = subscription.close()

/**
 * A [DisposableEffect] that disposes the [Subscription] returned by [block] when the effect is
 * disposed.
 *
 * @param [block] a callback on the [DisposableEffectScope] that returns a [Subscription].
 */
@Composable
fun <T : Any> DisposableSignalSubscription(
    block: DisposableEffectScope.() -> Subscription<T>,
) {
    // Keyed on Unit, so block runs once per entry into composition; a different block passed on
    // recomposition is ignored.
    DisposableEffect(Unit) {
        val subscription = block()
        onDispose { signalSubscriptionDisposer(subscription) }
    }
}

/**
 * A [DisposableEffect] that registers keyboard shortcuts on the application window and removes
 * them again when the effect is disposed.
 */
@Composable
fun DisposableShortcutSubscription(
    input: Any,
    block: ShortcutSubscriptionScope.() -> Unit,
) {
    val window = LocalApplicationWindow.current
    // Keyed on input: when input changes, the previous shortcuts are removed and block runs again.
    // The window is read during composition, before the effect runs.
    DisposableEffect(input) {
        val shortcuts = mutableListOf<Shortcut>()
        // dispose removes from the window every Shortcut held in this list.
        ShortcutSubscriptionScope(shortcuts, window).(block)()
        object : DisposableEffectResult {
            override fun dispose() {
                for (shortcut in shortcuts) {
                    window.removeShortcut(shortcut)
                }
            }
        }
    }
}

/**
 * Appends a soft hyphen (U+00AD) after every char, the last included, so "ab" becomes a, soft
 * hyphen, b, soft hyphen, and the length doubles.
 */
fun String.breakable(): String {
    val sb = StringBuilder()
    for (char in this) {
        sb.append(char)
        sb.append('\u00AD')
    }

    return sb.toString()
}
